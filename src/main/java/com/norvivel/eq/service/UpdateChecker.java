/*
 * Asks the server for the current release and, when it is newer than the installed package, shows
 * a confirm dialog whose download button starts AppUpgradeService with the release's upurl. check
 * sends the installed versionName and decides in the callback; the held Activity supplies the
 * strings, the dialog and the service start. With showLatest false, an up-to-date result shows
 * nothing.
 */
package com.norvivel.eq.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.norvivel.core.BaseAppContext;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.DialogUtils;
import com.norvivel.eq.bean.Version;
import com.norvivel.eqpro.R;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * 检查更新：向服务器取当前版本，比已安装的新就提示下载（AppUpgradeService），
 * 否则在 showLatest 为 true 时提示已是最新版本
 */
public class UpdateChecker {

    private Activity activity;
    private boolean showLatest;

    public UpdateChecker(Activity activity, boolean showLatest) {
        this.activity = activity;
        this.showLatest = showLatest;
    }

    public void check() {
        final PackageInfo installed = BaseAppContext.getInstance().getPackageInfo();
        EqApi.checkVersion(installed.versionName, new HttpResponseHandler<Version>() {
            // Either test suffices: with installed versionCode 12 and vcode 13 the dialog shows
            // even if isNewVer is false, and a null vcode leaves the decision to isNewVer alone.
            @Override
            public void onSuccess(int statusCode, Version version) {
                // The server marks newVer from the version name; a higher version code also counts.
                if (version.isNewVer() || (version.getVcode() != null && version.getVcode() > installed.versionCode)) {
                    showUpgradeDialog(version);
                } else if (showLatest) {
                    BaseApplication.showToast(activity.getString(R.string.upgrade_latest));
                }
            }
        });
    }

    private void showUpgradeDialog(final Version version) {
        DialogUtils.showTitledConfirm(activity, activity.getString(R.string.upgrade_new_version, version.getVer()),
                version.getImproved(), activity.getString(R.string.upgrade_download),
                activity.getString(R.string.upgrade_later), new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Runs only from the download button; the download itself happens in the
                        // service, not in the activity.
                        Intent intent = new Intent(activity, AppUpgradeService.class);
                        intent.putExtra("downloadUrl", version.getUpurl());
                        activity.startService(intent);
                    }
                });
    }
}
