package com.valvatec.fos.fosinterface;

import com.valvatec.fos.model.LocalPostionAlbum;

/**
 * Told when the address of an album entry has been looked up (its addr is set).
 */
public interface AddressInterface {
    void updateAddress(LocalPostionAlbum localPostionAlbum);
}
