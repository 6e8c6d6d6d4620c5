/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2, not served here): asks the user for
 * runtime permissions through the activity and emits whether all of them are granted.
 * Permissions already granted are not asked for again; the rest are requested through a
 * headless fragment added to the activity, which receives the answer.
 */
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissions";

    private final FragmentActivity activity;
    private RequestFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Emits once: true if every permission is (or gets) granted, else false. */
    public Observable<Boolean> request(final String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        PublishSubject<Boolean> result = PublishSubject.create();
        // The permissions are asked for as soon as request() is called, not on subscription as in
        // the library's RxPermissions. The answer goes out through a PublishSubject, which does
        // not replay, so only a subscriber attached before the user answers receives it.
        requestFragment().request(missing.toArray(new String[0]), result);
        return result;
    }

    private RequestFragment requestFragment() {
        if (fragment == null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                // Not commitNow: callers may be inside a fragment transaction (onCreateView).
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }
        return fragment;
    }

    /** Receives the answers to the requests it makes; asks once it is attached. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        private final List<String[]> waiting = new ArrayList<>();
        private final List<PublishSubject<Boolean>> pending = new ArrayList<>();

        void request(String[] permissions, PublishSubject<Boolean> result) {
            pending.add(result);
            if (isAdded()) {
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                waiting.add(permissions);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            for (String[] permissions : waiting) {
                requestPermissions(permissions, REQUEST_CODE);
            }
            waiting.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending.isEmpty()) {
                return;
            }
            boolean allGranted = grantResults.length == permissions.length;
            for (int grantResult : grantResults) {
                allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> result = pending.remove(0);
            result.onNext(allGranted);
            result.onComplete();
        }
    }
}
