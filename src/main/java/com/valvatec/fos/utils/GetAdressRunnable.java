package com.valvatec.fos.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.valvatec.fos.fosinterface.AddressInterface;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.model.LocalPostionAlbum;

import java.util.List;
import java.util.Locale;

/**
 * Turns an album's latitude and longitude into an address (Geocoder, off the main thread), stores
 * it in the album's addr and reports it through AddressInterface.updateAddress. Nothing is
 * reported when no address is found.
 */
public class GetAdressRunnable implements Runnable {

    private final Context context;
    private final AddressInterface addressInterface;
    private final LocalPostionAlbum localPostionAlbum;

    public GetAdressRunnable(Context context, AddressInterface addressInterface, LocalPostionAlbum localPostionAlbum) {
        this.context = context;
        this.addressInterface = addressInterface;
        this.localPostionAlbum = localPostionAlbum;
    }

    @Override
    public void run() {
        LocalAlbum localAlbum = localPostionAlbum.getLocalAlbum();
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(localAlbum.getLatitude(), localAlbum.getLongtitude(), 1);
            if (addresses == null || addresses.isEmpty() || addresses.get(0).getMaxAddressLineIndex() < 0) {
                return;
            }
            localAlbum.setAddr(addresses.get(0).getAddressLine(0));
            addressInterface.updateAddress(localPostionAlbum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
