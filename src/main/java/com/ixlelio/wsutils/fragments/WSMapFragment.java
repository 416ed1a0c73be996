/*
 * Hosts a MapView in a fragment and puts one titled marker on it per Content, with the camera
 * centred on the first. The list comes either from newInstance or from a subclass calling
 * showContents later. It is kept in mContents, so a subclass can tell whether it is already
 * filled. MapView needs its lifecycle forwarded by hand, so the fragment's create, resume, pause,
 * destroy and low-memory callbacks each pass on to it.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

/**
 * A map with one marker per Content, titled with the Content's title.
 */
public class WSMapFragment extends WSFragment {
    private MapView mMapView;
    /**
     * Set by newInstance or showContents. WSContentMapFragment reads it to decide whether to load.
     */
    protected ArrayList<Content> mContents;
    private boolean mHasTopMargin = false;

    public static WSMapFragment newInstance(ArrayList<Content> contents, boolean has_top_margin) {
        WSMapFragment fragment = new WSMapFragment();
        fragment.mContents = contents;
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = (MapView) view.findViewById(R.id.mapview);
        // MapView.onCreate must receive the saved state before getMapAsync is called, so it runs
        // right after inflation.
        mMapView.onCreate(savedInstanceState);
        if (mHasTopMargin) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMapView.getLayoutParams();
            // The map sits 10 less than the shared top margin; for example, a margin of 56 gives a
            // top margin of 46.
            params.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity) - 10;
            mMapView.setLayoutParams(params);
        }
        if (mContents != null) {
            showContents(mContents);
        }
        return view;
    }

    /**
     * Adds the markers once the map is ready and centres the camera on the first one.
     */
    protected void showContents(final ArrayList<Content> contents) {
        // The list is stored before the async call, so a recreated view redraws the same list from
        // onCreateView.
        mContents = contents;
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // The built-in location button is always hidden. The location layer is turned on
                // only when WSUtils.checkPermission passes, because setMyLocationEnabled requires
                // the location permission.
                map.getUiSettings().setMyLocationButtonEnabled(false);
                if (WSUtils.checkPermission(mActivity)) {
                    map.setMyLocationEnabled(true);
                }
                MapsInitializer.initialize(mActivity);
                for (Content content : contents) {
                    LatLng position = new LatLng(content.getLatitude(), content.getLongitude());
                    map.addMarker(new MarkerOptions().position(position).title(content.getTitle()));
                }
                // With an empty list the camera keeps its default position. Otherwise it zooms to
                // level 13 on the first Content only, not to a fit of all markers.
                if (!contents.isEmpty()) {
                    Content first = contents.get(0);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(first.getLatitude(), first.getLongitude()), 13));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before super, which is the reverse of the order in onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMapView is null when no view was ever created.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    public void setHasTopMargin(boolean has_top_margin) {
        mHasTopMargin = has_top_margin;
    }
}
