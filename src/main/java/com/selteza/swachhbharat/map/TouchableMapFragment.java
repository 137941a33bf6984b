package com.selteza.swachhbharat.map;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map of the complaint detail screen.
 */
public class TouchableMapFragment extends SupportMapFragment {
}
