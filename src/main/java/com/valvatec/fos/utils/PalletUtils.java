package com.valvatec.fos.utils;

import java.util.ArrayList;

/**
 * The camera's palettes as 256 colours each, in the order of R.array.palletname_arr: white hot,
 * black hot, iron red, rainbow, lava, red hot. Each is built from its key colours.
 */
public class PalletUtils {
    private static final int[][] KEY_COLORS = {
            {0x000000, 0xffffff},
            {0xffffff, 0x000000},
            {0x000000, 0x3c0c7c, 0xb4237c, 0xf06a1c, 0xfcc83c, 0xffffe0},
            {0x00007f, 0x0000ff, 0x00ffff, 0x00ff00, 0xffff00, 0xff0000},
            {0x000000, 0x1e2a6e, 0x8c1f5a, 0xe8501e, 0xffd040, 0xffffff},
            {0x000000, 0x7f7f7f, 0xffffff, 0xff0000},
    };

    public void initPalletList(ArrayList<int[]> palletList) {
        palletList.clear();
        for (int[] keys : KEY_COLORS) {
            int[] colors = new int[256];
            for (int i = 0; i < 256; i++) {
                float pos = i * (keys.length - 1) / 255f;
                int k = Math.min((int) pos, keys.length - 2);
                colors[i] = mix(keys[k], keys[k + 1], pos - k);
            }
            palletList.add(colors);
        }
    }

    private static int mix(int from, int to, float f) {
        int color = 0xff000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 0xff;
            int b = (to >> shift) & 0xff;
            color |= Math.round(a + (b - a) * f) << shift;
        }
        return color;
    }
}
