/*
 * Lists the transit stops near the device's last known location and hides those whose tram or bus
 * kinds are switched off in the shared preferences. onCreateView subscribes to PreferencesService
 * and asks for the location. Once a location arrives, the callback builds one AroundMeStopView per
 * stop returned by StopsService and keeps each one in mStopViews. update, the Observer callback,
 * walks those same views and sets their visibility with the rule used at creation, so a preference
 * change needs no rebuild. The subscription is dropped in onDestroyView.
 */
package fr.fendenix.metreo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import fr.fendenix.metreo.helpers.Observer;
import fr.fendenix.metreo.helpers.OnComplete;
import fr.fendenix.metreo.helpers.PreferencesService;
import fr.fendenix.metreo.helpers.StopsService;
import fr.fendenix.metreo.views.AroundMeStopView;

import java.util.ArrayList;
import java.util.List;

public class AroundMeFragment extends Fragment implements Observer {
    private View mFragment;
    private PreferencesService mPreferencesService;

    /**
     * Every stop view added to the list, visible or not; update relies on hidden ones being kept
     * here so it can show them again.
     */
    private List<AroundMeStopView> mStopViews = new ArrayList<>();

    /**
     * Set only by GetLocation's success listener, just before the callback runs, so the callback
     * can read it without a null check.
     */
    private Location mLocation;
    private FusedLocationProviderClient mFusedLocationClient;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragment = inflater.inflate(R.layout.fragment_around_me, container, false);

        LinearLayout list = mFragment.findViewById(R.id.AroundMeStopList);
        mPreferencesService = PreferencesService.getInstance(getContext());
        mPreferencesService.subscribe(this);

        GetLocation(new OnComplete() {
            @Override
            public void doAction(Context context) {
                // Runs only after a non-null location was stored; 500 is passed to StopsService as
                // the range.
                List<StopsService.StopDistance> stopDistanceList = StopsService.getStopsRange(500, mLocation);

                for (final StopsService.StopDistance stopDistance : stopDistanceList) {

                    AroundMeStopView amsv = new AroundMeStopView(mFragment.getContext(), stopDistance);

                    // Hidden views are still added to the layout and kept, so that update can
                    // later reveal them.
                    if (!shouldBeDisplayed(stopDistance)) {
                        amsv.setVisibility(View.GONE);
                    }

                    mStopViews.add(amsv);
                    list.addView(amsv);
                }
            }
        });

        return mFragment;
    }

    /**
     * A stop is shown if any of its enabled kinds matches. With trams shown and buses hidden, a
     * bus-only stop becomes GONE while a stop serving both stays visible.
     */
    private boolean shouldBeDisplayed(StopsService.StopDistance stopDistance) {
        return (containsTram(stopDistance) || containsBus(stopDistance));
    }

    private boolean containsTram(StopsService.StopDistance stopDistance) {
        return mPreferencesService.isTramVisible() && stopDistance.getStop().containsTram();
    }

    private boolean containsBus(StopsService.StopDistance stopDistance) {
        return mPreferencesService.isBusVisible() && stopDistance.getStop().containsBus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the subscribe in onCreateView, so this fragment stops receiving preference
        // changes once its view is gone.
        mPreferencesService.unsubscribe(this);
    }

    public void GetLocation(final OnComplete callback) {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Either fine or coarse permission is enough to go on; the check stops here only when both
        // are missing.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // Without permission the location is not asked for; the dialog asks for the permission.
            showSettingAlert();
            return;
        }
        // The listener is registered against the activity, so the Tasks library removes it when
        // the activity stops, and the callback then does not run.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    mLocation = location;
                    callback.doAction(getActivity());
                }
            }
        });
    }

    /**
     * OK requests fine location only, with request code 99, and Cancel just dismisses. Nothing in
     * this class handles the grant, so the stops appear only when GetLocation runs again, as on
     * the next onCreateView.
     */
    public void showSettingAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(R.string.gps_activation_title);
        alertDialog.setMessage(R.string.gps_activation_body);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void update() {
        // Re-applies shouldBeDisplayed to every kept view; stops outside the list fetched at
        // creation are not added here.
        for (AroundMeStopView amsv : mStopViews) {
            StopsService.StopDistance stopDistance = amsv.getStopDistance();

            if (!shouldBeDisplayed(stopDistance)) {
                amsv.setVisibility(View.GONE);
            } else {
                amsv.setVisibility(View.VISIBLE);
            }
        }
    }
}
