/*
 * Shows a full-height bottom sheet that asks for location access and, when Continue is tapped,
 * requests the missing permissions in two stages. onCreateView inflates the layout, styles the
 * button and records once whether background location is already held. The Continue listener does
 * nothing when that flag is true. Otherwise it requests fine and coarse location first, and
 * requests background location on its own only when both are already granted on Android 10 or
 * later. onCreateDialog hooks the show event to stretch the sheet to the window height and expand
 * it.
 */
package com.cyvitix.smartBike;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionSheet extends BottomSheetDialogFragment {
    /**
     * The request codes under which the hosting activity's permission result callback receives the
     * outcome of each stage.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 87;
    private static final int REQUEST_BACKGROUND_LOCATION = 90;
    AppCompatButton continueButton;
    ImageButton close;
    /**
     * Assigned in onCreateView before any click can happen, so it reflects the permission state at
     * view creation and is not refreshed while the sheet stays open.
     */
    boolean hasRequiredPermissions = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.background_location_permission, container, false);
        continueButton = view.findViewById(R.id.continueButton);
        close = view.findViewById(R.id.close_icon);
        GradientDrawable shape = new GradientDrawable();
        // GradientDrawable takes the radius in pixels, so the visible rounding changes with screen
        // density.
        shape.setCornerRadius(20);
        shape.setColor(Color.BLACK);
        continueButton.setBackground(shape);
        hasRequiredPermissions = Utils.hasBackgroundLocationPermission(getActivity());
        addOnClickListenerOfContinueButton();
        addOnClickListenerOfCloseButton();
        return view;
    }

    private void addOnClickListenerOfContinueButton() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasRequiredPermissions) {
                    // The fragment may already be detached when the click arrives; with no
                    // activity, no request is made.
                    if (getActivity() != null) {
                        List<String> permissionList = new ArrayList<>();
                        int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                        int coarseLocationPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        if (coarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        }

                        // If fine is denied and coarse is granted, the list holds one entry and
                        // only fine location is requested under code 87. Background location is
                        // left for a later tap, after the foreground grants.
                        if (permissionList.size() != 0) {
                            ActivityCompat.requestPermissions(getActivity(), permissionList.toArray(new String[permissionList.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                        } else {
                            // ACCESS_BACKGROUND_LOCATION exists only from Android 10, so older
                            // versions get no second stage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void addOnClickListenerOfCloseButton() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The material container view exists only after the dialog is shown, so resizing waits for
        // the show event.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                setupFullHeight(d);
            }
        });
        return dialog;
    }

    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        // design_bottom_sheet is the id the material library gives the sheet's container inside
        // BottomSheetDialog.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        // Expanding skips the collapsed peek state, so the full-height sheet opens completely.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private int getWindowHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroySheet", "sheetDestroyed");
        super.onDestroy();
    }
}
