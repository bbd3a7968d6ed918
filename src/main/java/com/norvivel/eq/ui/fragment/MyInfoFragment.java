/*
 * Shows the signed-in user's profile and lets them change the avatar, gender, email and password.
 * initData first paints the cached login user, then loadUserInfo replaces it with the server's
 * copy, and each successful edit also replaces user and saves it in the app context. An avatar
 * change runs as a chain of activity results: a gallery pick (code 2) or a photo (REQUEST_CAMERA)
 * leads to cropImage, and its REQUEST_CROP result leads to uploadAvatar. The file paths for that
 * chain live in fields set by takePhoto and makeCropOutputUri, and the camera path is also kept in
 * app preferences.
 */
package com.norvivel.eq.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvivel.core.AppDirectories;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.bean.Result;
import com.norvivel.core.bean.User;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.DialogUtils;
import com.norvivel.core.utils.FileUtils;
import com.norvivel.core.utils.ImageUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.AvatarView;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.core.widget.materialEdittext.MaterialEditText;
import com.norvivel.eq.bean.RespLogon;
import com.norvivel.eq.service.EqApi;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eqpro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MyInfoFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Request codes matched in onActivityResult. Gallery picks use the literal 2, so the three
     * values must stay distinct.
     */
    public static final  int    REQUEST_CROP             = 0;
    public static final  int    REQUEST_CAMERA           = 1;
    /**
     * Edge length in pixels for both the crop output and the bitmap loaded for upload.
     */
    private static final int    AVATAR_SIZE              = 200;
    /**
     * Resolved once, when the class loads; makeCropOutputUri appends file names to it directly.
     */
    private static final String PORTRAIT_DIR             = AppDirectories.getPath("portrait");
    /**
     * Passed to EasyPermissions.requestPermissions; onPermissionsGranted does not check it.
     */
    private static final int    REQUEST_PERMISSION_CAMERA = 1;

    @BindView(R.id.iv_avatar)
    AvatarView   mUserFace;
    @BindView(R.id.tv_school)
    TextView     mSchool;
    @BindView(R.id.tv_user_code)
    TextView     mUserCode;
    @BindView(R.id.tv_real_name)
    TextView     mRealName;
    @BindView(R.id.tv_gender)
    TextView     mGender;
    @BindView(R.id.tv_mobile)
    TextView     mMobile;
    @BindView(R.id.tv_email)
    TextView     mEmail;
    @BindView(R.id.tv_grade)
    TextView     mGrade;
    @BindView(R.id.error_layout)
    EmptyLayout  mErrorLayout;

    /**
     * Package-visible so GenderChoiceListener and GenderUpdateCallback can read and replace it. It
     * stays null until initData runs, and showAvatar, showUserInfo and the email and gender paths
     * dereference it.
     */
    User      user;
    private Bitmap    avatarBitmap;
    /**
     * Set by takePhoto and also saved under the camera_cache_temp preference, from which
     * onActivityResult reloads it when blank.
     */
    private String    cameraPath;
    private File      cameraFile;
    /**
     * cropPath, cropFile and cropUri are set together by makeCropOutputUri; uploadAvatar reads the
     * first two.
     */
    private String    cropPath;
    private File      cropFile;
    private Uri       cropUri;

    /**
     * Needs a non-null user, and shows the built-in picture when the user has no portrait URL.
     */
    public void showAvatar() {
        mUserFace.setAvatarUrl(this.avatarUrlOrDefault(this.user.getPortraitUrl()));
    }

    private String avatarUrlOrDefault(String avatarUrl) {
        return StringUtils.isBlank(avatarUrl) ? "drawable://2131165593" : avatarUrl;
    }

    /**
     * Fills the text rows from user; the app has no school or grade to show.
     */
    private void showUserInfo() {
        mUserCode.setText(String.valueOf(this.user.getId()));
        mRealName.setText(this.user.getNickname());
        mMobile.setText(this.user.getUsername());
        // Sex is a string code: "1" shows 男 (male), "2" shows 女 (female), and anything else, null
        // included, shows an empty row. GenderChoiceListener sends the same codes.
        mGender.setText("1".equals(this.user.getSex()) ? "男" : "2".equals(this.user.getSex()) ? "女" : "");
        mEmail.setText(this.user.getEmail());
    }

    /**
     * Fetches the profile from the server. On an OK answer it replaces user and repaints;
     * otherwise it toasts the reason. Unlike the edit handlers, it does not save the result to the
     * app context.
     */
    public void loadUserInfo() {
        EqApi.getUserInfo(new HttpResponseHandler<RespLogon>() {
            @Override
            public void onSuccess(int statusCode, RespLogon resp) {
                if (resp.OK()) {
                    MyInfoFragment.this.user = resp.getUser();
                    MyInfoFragment.this.showAvatar();
                    MyInfoFragment.this.showUserInfo();
                } else {
                    BaseApplication.showToast(resp.getReason());
                }
            }
        });
    }


    @Override
    public void initData() {
        // Paints the cached login user at once, then asks the server for a fresh copy that
        // repaints when it arrives.
        this.user = this.getAppContext().getLoginUser();
        this.showAvatar();
        this.showUserInfo();
        this.loadUserInfo();
    }

    @Override
    public void initView(final View rootView) {
        // Tapping the error layout retries the profile fetch.
        this.mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyInfoFragment.this.loadUserInfo();
            }
        });
    }


    @Override
    @OnClick({R.id.iv_avatar, R.id.tv_upt_pwd_btn, R.id.rl_gender, R.id.rl_email})
    public void onClick(final View view) {
        // Each id here is one of those listed in @OnClick, which MyInfoFragment_ViewBinding wires
        // to this method.
        switch (view.getId()) {
            case R.id.iv_avatar:
                onAvatarClicked();
                break;
            case R.id.tv_upt_pwd_btn:
                showPasswordDialog();
                break;
            case R.id.rl_gender:
                showGenderDialog();
                break;
            case R.id.rl_email:
                showEmailDialog();
                break;
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Binding must come before initView and initData, because both use bound views
        // (mErrorLayout, mUserFace).
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_my_info, container, false);
        ButterKnife.bind(this, view);
        this.initView(view);
        this.initData();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
        // This class requests only the camera permission, so any grant leads straight to
        // takePhoto. An exception from it shows the same toast as a denial.
        try {
            this.takePhoto();
        } catch (final Exception e) {
            Toast.makeText(this.getContext(), "相机无法完成初始化,请正确授权.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        Toast.makeText(this.getContext(), "相机无法完成初始化,请正确授权.", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);

        // Cancelled or failed results stop here, so a cancelled crop uploads nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Camera and crop requests are started on the host activity, and gallery picks (code 2) on
        // this fragment. A successful pick or photo goes on to cropImage, and a finished crop goes
        // on to uploadAvatar.
        switch (requestCode) {
            case REQUEST_CROP:
                this.uploadAvatar();
                break;
            case REQUEST_CAMERA:
                // takePhoto also stored the path in the camera_cache_temp preference, so a blank
                // field is refilled from there before the file is cropped.
                if (StringUtils.isBlank(cameraPath)) {
                    cameraPath = BaseApplication.getAppPrefString("camera_cache_temp", cameraPath);
                }
                this.cropImage(Uri.fromFile(new File(cameraPath)));
                break;
            case 2:
                this.cropImage(imageReturnIntent.getData());
                break;
        }
    }

    /**
     * Returns null, after a toast, when external storage is not mounted. Otherwise it creates
     * PORTRAIT_DIR if needed, builds a timestamped output file and stores its path, File and Uri
     * in the crop fields.
     */
    private Uri makeCropOutputUri(final Uri uri) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            final File file = new File(PORTRAIT_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            BaseApplication.showToast("无法保存上传的头像，请检查SD卡是否挂载");
            return null;
        }
        // The timestamp has second resolution (14 digits), so successive crops get distinct names
        // unless two land in the same second.
        final String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        final String filePath = ImageUtils.getPathFromUri(uri);
        // The extension comes from the source's file path, which is looked up by a content query
        // when the URI gives no direct path; with neither, jpg is used. A source ending in .png,
        // for example, gives the fixed prefix plus the timestamp plus .png.
        String fileName = FileUtils.getFileExtension(StringUtils.isEmpty(filePath) ? ImageUtils.queryPathFromUri(this.getActivity(), uri) : filePath);
        fileName = "acmeedu_crop_" + timeStamp + "." + (StringUtils.isEmpty(fileName) ? "jpg" : fileName);
        this.cropPath = PORTRAIT_DIR + fileName;
        this.cropFile = new File(this.cropPath);
        return this.cropUri = Uri.fromFile(this.cropFile);
    }

    /**
     * Reached after a successful crop and reads cropPath and cropFile from the last
     * makeCropOutputUri call. The wait dialog is shown before the check, so the early return hides
     * it again.
     */
    private void uploadAvatar() {
        this.showWaitDialog("正在上传头像...");

        // The empty-path test runs first, so cropFile is touched only after makeCropOutputUri has
        // set both.
        if (!StringUtils.isEmpty(this.cropPath) && this.cropFile.exists()) {
            this.avatarBitmap = ImageUtils.loadBitmap(this.cropPath, AVATAR_SIZE, AVATAR_SIZE);
        } else {
            BaseApplication.showToast("头像不存在，上传失败");
            this.hideWaitDialog();
            return;
        }
        // The scaled picture goes to the server as Base64 JPEG; the answer carries the new
        // portrait URL, which the drawer picks up through ACTION_REFRESH_AVATAR.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed to JPEG at quality 90 of 100 in memory; Base64.NO_WRAP keeps the encoded
        // string on a single line.
        this.avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        EqApi.uploadAvatar(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), new HttpResponseHandler<RespLogon>() {
            @Override
            public void onFailure(String mesage) {
                super.onFailure("上传头像失败.");
            }

            @Override
            public void onSuccess(int statusCode, RespLogon resp) {
                if (resp.OK()) {
                    // The returned user is saved to the app context before the avatar is repainted
                    // and the broadcast is sent.
                    MyInfoFragment.this.user = resp.getUser();
                    MyInfoFragment.this.getAppContext().saveUserInfo(MyInfoFragment.this.user);
                    MyInfoFragment.this.showAvatar();
                    MyInfoFragment.this.getAppContext().sendBroadcast(new Intent(PageNavigator.ACTION_REFRESH_AVATAR));
                    BaseApplication.showToast("更新头像成功.");
                } else {
                    BaseApplication.showToast(resp.getReason());
                }
            }

            @Override
            public void onFinish() {
                MyInfoFragment.this.hideWaitDialog();
            }
        });
    }

    /**
     * Starts the system crop action on the given image and asks for a square AVATAR_SIZE by
     * AVATAR_SIZE result, written to the file from makeCropOutputUri. The result comes back as
     * REQUEST_CROP.
     */
    private void cropImage(final Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        final Uri output = this.makeCropOutputUri(uri);
        // no storage (makeCropOutputUri has said so): the crop would have nowhere to write
        if (output == null) {
            return;
        }
        intent.putExtra("output", output);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        this.getActivity().startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * An avatar change needs a loaded user; without one a toast is shown and no dialog opens.
     */
    public void onAvatarClicked() {
        if (this.user == null) {
            BaseApplication.showToast("");
            return;
        }
        this.showPictureDialog();
    }

    private void showPictureDialog() {
        DialogUtils.createListDialog(this.getActivity(), "设置你的靓照", this.getResources().getStringArray(R.array.choose_picture), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                MyInfoFragment.this.handlePictureChoice(which);
            }
        }).show();
    }

    /**
     * Index 0 opens the gallery and 1 the camera, so R.array.choose_picture must list its entries
     * in that order; other indexes do nothing.
     */
    private void handlePictureChoice(final int which) {
        switch (which) {
            case 0:
                //打开相册
                this.pickImageFromGallery();
                break;
            case 1:
                //拍照
                this.startTakePhotoByPermissions();
                break;
        }

    }

    /**
     * Email dialog: it validates the input, sends it with the current sex code, and on an OK
     * answer updates the row, the user and the saved copy.
     */
    private void showEmailDialog() {
        final View detailsView = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_email_option, null);
        final MaterialEditText emailEdit = detailsView.findViewById(R.id.et_name);
        emailEdit.setSelection(emailEdit.getText().length());
        //添加view至dialog
        DialogInterface.OnClickListener btn_confirm_call = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // DialogUtils.dismissForced is called only on an OK answer or on cancel;
                // validation errors return early and leave the error on the field.
                DialogUtils.markNotShowing(dialog);
                // Empty input and a string that AppUtils.isValidEmail rejects each get their own
                // error message and focus, and nothing is sent.
                if (emailEdit.length() == 0) {
                    emailEdit.setError("请输入邮箱地址");
                    emailEdit.requestFocus();
                    return;
                } else if (!AppUtils.isValidEmail(emailEdit.getText().toString())) {
                    emailEdit.setError("请输入正确的邮箱地址");
                    emailEdit.requestFocus();
                    return;
                }
                final String email = emailEdit.getText().toString();
                MyInfoFragment.this.showWaitDialog();
                // The gender is sent unchanged along with the new email.
                final String sex = MyInfoFragment.this.user.getSex();
                // A numeric code such as "2" is sent as 2; a non-numeric one is sent as 0.
                EqApi.updateUserInfo(StringUtils.isNumeric(sex) ? Integer.parseInt(sex) : 0, email, new HttpResponseHandler<RespLogon>() {
                    @Override
                    public void onFailure(String mesage) {
                        super.onFailure("更新邮箱失败.");
                    }

                    @Override
                    public void onSuccess(int statusCode, RespLogon resp) {
                        if (resp.OK()) {
                            DialogUtils.dismissForced(dialog);
                            // The row shows the text that was sent, captured before the request,
                            // not a value read from the returned user.
                            MyInfoFragment.this.mEmail.setText(email);
                            MyInfoFragment.this.user = resp.getUser();
                            MyInfoFragment.this.getAppContext().saveUserInfo(MyInfoFragment.this.user);
                            BaseApplication.showToast("更新邮箱成功.");
                        } else {
                            BaseApplication.showToast(resp.getReason());
                        }
                    }

                    @Override
                    public void onFinish() {
                        MyInfoFragment.this.hideWaitDialog();
                    }
                });
            }
        };

        DialogInterface.OnClickListener btn_cancel_call = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                DialogUtils.dismissForced(dialog);
            }
        };

        DialogUtils.createViewDialogWithCancel(this.getActivity(), detailsView, "修改邮箱", btn_confirm_call, btn_cancel_call).show();
    }

    /**
     * The same options array goes to the listener, which uses the tapped index both for the sex
     * code and for the label written to the gender row.
     */
    private void showGenderDialog() {
        final String[] options = new String[]{"男", "女"};
        DialogUtils.createListDialog(this.getActivity(), "修改性别", options, new GenderChoiceListener(this, options)).show();
    }

    /**
     * Password dialog: the old password must be non-empty and the new one at least 6 characters
     * before anything is sent.
     */
    private void showPasswordDialog() {
        final View detailsView = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_pwd_option, null);
        // 旧
        final MaterialEditText pwOld = detailsView.findViewById(R.id.et_pass1);
        // 新
        final MaterialEditText pwNew = detailsView.findViewById(R.id.et_pass2);
        pwNew.setMinCharacters(6);

        DialogInterface.OnClickListener btn_confirm_call = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                DialogUtils.markNotShowing(dialog);
                if (pwOld.length() == 0) {
                    pwOld.setError("请输入旧密码");
                    pwOld.requestFocus();
                    return;
                } else if (pwNew.length() < 6) {
                    pwNew.setError("最少长度6位");
                    pwNew.requestFocus();
                    return;
                }
                MyInfoFragment.this.showWaitDialog();
                // The new password is passed twice, filling both of the call's last two string
                // parameters, so no separate confirmation field is read.
                EqApi.changePassword(pwOld.getText().toString(), pwNew.getText().toString(), pwNew.getText().toString(), new HttpResponseHandler<Result>() {
                    @Override
                    public void onFailure(String mesage) {
                        super.onFailure("更新密码失败.");
                    }

                    @Override
                    public void onSuccess(int statusCode, Result resp) {
                        if (resp.OK()) {
                            DialogUtils.dismissForced(dialog);
                            BaseApplication.showToast("更新密码成功.");
                        } else {
                            BaseApplication.showToast( resp.getReason());
                        }
                    }

                    @Override
                    public void onFinish() {
                        MyInfoFragment.this.hideWaitDialog();
                    }
                });

            }
        };

        DialogInterface.OnClickListener btn_cancel_call = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                DialogUtils.dismissForced(dialog);
            }
        };

        DialogUtils.createViewDialogWithCancel(this.getActivity(), detailsView, "修改修改密码", btn_confirm_call, btn_cancel_call).show();
    }

    /**
     * Both branches show a chooser for images that returns under request code 2. Below KITKAT it
     * uses ACTION_GET_CONTENT; from KITKAT on it uses ACTION_PICK on the MediaStore image
     * collection.
     */
    private void pickImageFromGallery() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            this.startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        } else {
            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            this.startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        }
    }

    /**
     * Builds a timestamped .jpg path in a Camera folder on external storage and records it in
     * cameraPath, cameraFile and the camera_cache_temp preference. It then asks the camera app to
     * write the photo there. With no mounted storage it shows a long toast and starts nothing.
     */
    private void takePhoto() {
        String photoDir = "";
        // 判断存储卡是否可以用
        if (Environment.getExternalStorageState().equals("mounted")) {
            //保存在SD卡
            photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmeedu/Camera/";
            final File captureDir = new File(photoDir);
            if (!captureDir.exists()) {
                captureDir.mkdirs();
            }
        }

        // photoDir stays empty only when storage is not mounted, which is the case this test
        // catches.
        if (StringUtils.isEmpty(photoDir)) {
            BaseApplication.showLongToast("无法保存照片，请检查SD卡是否挂载");
            return;
        }
        final String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        final String filename = "acmeedu_" + timeStamp + ".jpg";//照片命名
        this.cameraFile = new File(photoDir, filename);
        final Uri imageUri = Uri.fromFile(this.cameraFile);
        this.cameraPath = photoDir + filename;
        // Kept in preferences as well as in the field, so onActivityResult can still find the file
        // when cameraPath is blank.
        BaseApplication.putAppPrefString("camera_cache_temp", this.cameraPath);
        final Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        openCameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, imageUri);
        openCameraIntent.putExtra("orientation", 0);
        // Started on the host activity with REQUEST_CAMERA; onActivityResult then crops the
        // written file.
        this.getActivity().startActivityForResult(openCameraIntent, REQUEST_CAMERA);

    }

    /**
     * After a grant, EasyPermissions calls onPermissionsGranted, which takes the photo then.
     */
    private void startTakePhotoByPermissions() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // With the permission already held, the photo is taken now; otherwise EasyPermissions
        // asks, showing the given rationale text.
        if (EasyPermissions.hasPermissions(this.getContext(), permissions)) {
            try {
                this.takePhoto();
            } catch (final Exception e) {
                Toast.makeText(this.getContext(), "相机无法完成初始化,请正确授权.", Toast.LENGTH_LONG).show();
            }
        } else {
            EasyPermissions.requestPermissions(this, "请求获取相机权限", REQUEST_PERMISSION_CAMERA, permissions);
        }

    }

}
