/*
 * Handles the install button of an update dialog by reusing a package file already saved at a
 * fixed path under external storage, or starting a new download. The saved file is sent to the
 * system installer only when the package manager can parse it, its package name and signature set
 * equal the running app's, and its version code is not below the one in the update info. In every
 * other case an ApkDownloadTask is started with the same activity and version info. Every branch
 * ends by dismissing the dialog.
 */
package com.lorvidor.cleaneveryday;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.lorvidor.cleaneveryday.version.ApkDownloadTask;
import com.lorvidor.cleaneveryday.version.VersionInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

class ApkInstallDialogListener implements DialogInterface.OnClickListener {
    final MainActivity.UpdateCheckTask task;
    final VersionInfo versionInfo;

    ApkInstallDialogListener(MainActivity.UpdateCheckTask task, VersionInfo versionInfo) {
        this.task = task;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "Clean" + File.separator + "clean2.apk");
        String apkFilePath = apkFile.getAbsolutePath();
        if (apkFile.exists()) {
            PackageInfo info = task.activity.getPackageManager()
                    .getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo gives null for a file it cannot parse, so a damaged or foreign
            // file leads to a fresh download instead of an install.
            if(info == null || !hasMatchingSignature(info)){//解析错误或签名不符
                new ApkDownloadTask(task.activity, versionInfo).execute();
                dialog.dismiss();
                return;
            }
            // Archive info has no install location, so both source paths are pointed at the file,
            // which PackageManager needs to load resources such as labels or icons from an
            // uninstalled archive.
            info.applicationInfo.sourceDir = apkFilePath;
            info.applicationInfo.publicSourceDir = apkFilePath;
            // Example: a saved file with version code 5 and update info with 6 starts a download,
            // while 6 or 7 goes to the installer.
            if (info.versionCode < versionInfo.versionCode) {
                new ApkDownloadTask(task.activity, versionInfo).execute();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(apkFilePath);
                Uri uri = null;
                // From Android N on, file URIs cannot be handed to other apps, so the file is
                // shared through this app's FileProvider authority with a read grant.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(task.context, task.context.getPackageName() + ".fileprovider", file);
                } else {
                    // setFlags replaces all flags, so NEW_TASK is set only on this pre-N path.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                task.context.startActivity(intent);
            }
        } else {
            new ApkDownloadTask(task.activity, versionInfo).execute();
        }
        dialog.dismiss();
    }

    /**
     * True only when the archive declares this app's package name and its signature set equals the
     * installed app's; missing signatures or a failed lookup count as a mismatch.
     */
    private boolean hasMatchingSignature(PackageInfo archiveInfo) {
        String ownPackage = task.activity.getPackageName();
        if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !ownPackage.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo own = task.activity.getPackageManager()
                    .getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            // Sets ignore order and duplicates, so signatures {A, B} match {B, A}; Signature
            // equality compares the encoded certificate bytes.
            return new HashSet<>(Arrays.asList(own.signatures))
                    .equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
