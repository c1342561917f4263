/*
 * Start screen that gets the storage permission, starts the video scan and routes to the two main
 * screens. onCreate wires both buttons to onClick and, when PermissionModelUtil reports that a
 * check is needed, has it request permissions. The system answers in onRequestPermissionsResult,
 * which on a grant calls getFolderList on the shared VideoImageApplication. onClick then reads
 * that same application's album titles, so Choose Video opens only after a scan has found at least
 * one album.
 */
package com.solneno;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.solneno.application.VideoImageApplication;
import com.solneno.model.PermissionModelUtil;

/**
 * The start screen: asks for the storage permission when it is missing, has the videos scanned
 * once it is granted, and opens Choose Video or My Creation.
 */
public class NewLauncherActivity extends AppCompatActivity implements View.OnClickListener {

    private VideoImageApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_launcher);
        application = VideoImageApplication.getApplication();
        findViewById(R.id.btnChooseVideo).setOnClickListener(this);
        findViewById(R.id.btnMyCreation).setOnClickListener(this);

        // The helper is built with this activity, so any permission dialog it raises reports back
        // to onRequestPermissionsResult below.
        PermissionModelUtil permissionModelUtil = new PermissionModelUtil(this);
        if (permissionModelUtil.needPermissionCheck()) {
            permissionModelUtil.requestPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the code the launcher's request uses. A grantResults array can arrive
        // empty when the request is interrupted, so its length is checked before index 0 is read.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            application.getFolderList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChooseVideo:
                // ChooseVideoActivity opens on the first album, so it needs at least one.
                if (application.getAllAlbumTitels() == null || application.getAllAlbumTitels().isEmpty()) {
                    Toast.makeText(this, "No video found", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, ChooseVideoActivity.class));
                }
                break;
            case R.id.btnMyCreation:
                startActivity(new Intent(this, MyCreation.class));
                break;
        }
    }
}
