/*
 * Builds Android dialogs in two styles. The AlertDialog.Builder factories configure a builder and
 * return it unshown, so the caller decides when to show it. The NormalDialog helpers style the
 * dialog through createStyledDialog, attach wrapper click listeners and call show() themselves.
 * Most overloads only fill in defaults and delegate to createTitledSingleChoiceDialog,
 * createListDialog, createMessageDialog, showMessageWithButton or showFullConfirm. Two reflection
 * helpers change a dialog's mShowing flag directly. The only shared state is the public static
 * greenColor.
 */
package com.norvivel.core.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog.Builder;

import com.norvivel.core.widget.loading.LoadingDialog;
import com.norvivel.eqpro.R;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.lang.reflect.Field;

public class DialogUtils {

    /**
     * Parsed once when the class loads. The field is public and non-final, so any caller can
     * reassign it.
     */
    public static int greenColor = Color.parseColor("#62cc74");

    /**
     * 显示单选列表
     */
    public static Builder createSingleChoiceDialog(Context context,String[] array, int selected,DialogInterface.OnClickListener listener) {
        // The empty title is skipped by TextUtils.isEmpty in createTitledSingleChoiceDialog, so
        // the dialog has no title.
        return createTitledSingleChoiceDialog(context,"",array, selected, listener);
    }

    public static Builder createHtmlDialogWithCancelText(Context context,String message,
                                                         DialogInterface.OnClickListener onOkClickListener,DialogInterface.OnClickListener onCancelClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        // The message is treated as HTML, so markup in it is rendered and is not shown literally.
        builder.setMessage(Html.fromHtml(message));
        // Uses the positive_button and secondary_negative_button labels rather than ok and cancel.
        builder.setPositiveButton(context.getString(R.string.positive_button), onOkClickListener);

        builder.setNegativeButton(context.getString(R.string.secondary_negative_button), onCancelClickListener);
        return builder;
    }

    public static Builder createViewDialog(Context context,View view,String title,
                                           DialogInterface.OnClickListener onOkClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setView(view);

        builder.setPositiveButton(context.getString(R.string.ok), onOkClickListener);
        // With a null listener the cancel button only closes the dialog, since AlertDialog buttons
        // dismiss on click.
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        return builder;
    }

    public static Builder createViewDialogWithCancel(Context context,View view,String title,
                                                     DialogInterface.OnClickListener onOkClickListener,DialogInterface.OnClickListener onCancleClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setView(view);

        builder.setPositiveButton(context.getString(R.string.ok), onOkClickListener);
        builder.setNegativeButton(context.getString(R.string.cancel), onCancleClickListener);

        return builder;
    }

    /**
     * Builds the same dialog as createOkDialog: an HTML message, an ok button with the listener,
     * and a cancel button with no listener.
     */
    public static Builder createHtmlOkDialog(Context context,String message,
                                             DialogInterface.OnClickListener onClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(context.getString(R.string.ok), onClickListener);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        return builder;
    }

    public static Builder createHtmlConfirmDialog(Context context,String message,
                                                  DialogInterface.OnClickListener onOkClickListener,DialogInterface.OnClickListener onCancleClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(context.getString(R.string.positive_button), onOkClickListener);
        // Uses the positive_button and negative_button labels. createHtmlDialogWithCancelText
        // instead uses secondary_negative_button for the second button.
        builder.setNegativeButton(context.getString(R.string.negative_button), onCancleClickListener);
        return builder;
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        // A null or empty message leaves the dialog's message unset.
        if (!TextUtils.isEmpty(message)) { dialog.setMessage(message); }
        return dialog;
    }


    public static NormalDialog showHtmlConfirm(Context context,String msg,String oklabel,String cancelLable,
                                                final OnBtnClickL ok,final OnBtnClickL cancel) {
        final NormalDialog dialog = createStyledDialog(context);
        // Labels go cancel first and ok second, and so do the two listeners passed to setOnBtnClickL. Keep both
        // orders matched.
        dialog.btnText(cancelLable,oklabel);
        // Html.fromHtml(...).toString() removes the markup, so NormalDialog gets plain text.
        dialog.content(android.text.Html.fromHtml(msg).toString());
        // ok is called without a null check, so it must not be null; cancel may be null. Neither
        // wrapper dismisses the dialog, and the dialog ignores outside touches and back, so the
        // caller must close it through the returned dialog.
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        if (cancel != null)cancel.onBtnClick();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        ok.onBtnClick();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showOkDialog(Context context,String title,String message,String oktitle,
                                    DialogInterface.OnClickListener onClickListener,String cancletitle){

        // Builds the dialog directly instead of through createAlertDialogBuilder, and shows it
        // right away without returning it.
        Builder builder = new Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(message).setPositiveButton(oktitle, onClickListener)
                .setNegativeButton(cancletitle ,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() also fires any cancel listener, unlike a plain dismiss.
                        dialog.cancel();
                    }
                }).show();
    }


    public static NormalDialog showMessage(final Context theContext, String msg) {
        return showMessageWithButton(theContext, msg, null, null, true);
    }

    public static NormalDialog showMessageWithOk(final Context theContext, String msg, final OnBtnClickL ok) {
        return showMessageWithButton(theContext, msg, null, ok, true);
    }

    public static NormalDialog showMessageCancelable(final Context theContext, String msg, final OnBtnClickL ok,boolean cancelable) {
        return showMessageWithButton(theContext, msg, null, ok, cancelable);
    }
    /**
     * Shows a dialog with one button and no title. ok may be null. The dialog is dismissed after
     * the callback runs, so the callback still sees it open.
     */
    public static NormalDialog showMessageWithButton(final Context theContext, String msg, String oklabel, final OnBtnClickL ok,boolean cancelable) {
        final NormalDialog dialog = createStyledDialog(theContext);
        // Gives the single button the same blue that createStyledDialog gives the second button of
        // a two-button dialog.
        dialog.btnTextColor(Color.parseColor("#36569c"));
        dialog.btnNum(1);
        // Any null, empty or whitespace-only label falls back to R.string.ok.
        dialog.btnText(!StringUtils.isNotBlank(oklabel) ? theContext.getString(R.string.ok) : oklabel);
        dialog.isTitleShow(false); // 不显示标题
        dialog.content(msg);
        // cancelable only controls closing by an outside touch; setCancelable is not called here.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        if (ok != null) {
                            ok.onBtnClick();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
        return dialog;
    }

    public static NormalDialog showMessageWithButtonText(final Context theContext,String msg, String oklabel,boolean cancelable) {
        return showMessageWithButton(theContext,msg,oklabel, null,cancelable);
    }

    public static NormalDialog showMessageWithDismiss(final Context theContext, String msg, final OnBtnClickL ok) {
        final NormalDialog dialog = createStyledDialog(theContext);
        // Cancel comes first and ok second, matching the order of the two listeners below. The
        // first button only dismisses. The second calls ok, which must not be null, and then
        // dismisses.
        dialog.btnText(theContext.getString(R.string.cancel),theContext.getString(R.string.ok));
        dialog.content(msg);
        dialog.isTitleShow(false); // 不显示标题
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        //调用回调
                        ok.onBtnClick();
                        dialog.dismiss();
                    }
                });
        dialog.show();
        return dialog;
    }

    public static NormalDialog showConfirm(Context context,String msg,String oklabel,String cancelLable,final OnBtnClickL ok) {
        // Passes a null title, so no title is shown; there is no cancel callback, and an outside
        // touch can close the dialog.
        return showFullConfirm(context,null, msg, oklabel, cancelLable, ok, null,true);

    }

    public static NormalDialog showConfirmWithCancel(Context context,String msg,String oklabel,String cancelLable,
                                                      final OnBtnClickL ok,final OnBtnClickL cancel) {
        return showFullConfirm(context,null, msg, oklabel, cancelLable, ok, cancel,true);
    }

    public static NormalDialog showTitledConfirm(Context context,String title,String msg,String oklabel,
                                                  String cancelLable,final OnBtnClickL ok) {
        return showFullConfirm(context,title, msg, oklabel, cancelLable, ok, null,true);
    }

    /**
     * Both buttons dismiss after running their callback. cancel may be null, but callback is
     * called without a check and must not be null. The HTML message is reduced to plain text.
     */
    public static NormalDialog showFullConfirm(Context context,String title,String msg,String okLable,
                                                String cancelLable,final OnBtnClickL callback,final OnBtnClickL cancel,boolean cancelable) {
        final NormalDialog dialog = createStyledDialog(context);
        dialog.btnText(cancelLable,okLable);
        String format = android.text.Html.fromHtml(msg).toString();
        dialog.content(format);

        // A null, empty or blank title hides the title area completely.
        if (StringUtils.isNotBlank(title))
            dialog.title(title);
        else dialog.isTitleShow(false); // 不显示标题
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        if (cancel != null)cancel.onBtnClick();
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        //调用回调
                        callback.onBtnClick();
                        dialog.dismiss();
                    }
                });
        dialog.show();
        return dialog;
    }
    public static NormalDialog showConfirmCancelable(Context context,String title,String msg,String okLable,String cancelLable,final OnBtnClickL callback,boolean cancelable) {
        return showFullConfirm(context,title,msg,okLable,cancelLable,callback,null,cancelable);

    }

    /**
     * 强制关闭对话框.
     *
     * @param dialog
     *            对话框
     */
    public static void dismissForced(DialogInterface dialog) {
        try {
            // Looks for mShowing exactly two superclasses above the runtime class. If the field is
            // not found there, the exception is printed and dismiss still runs below.
            Field field = dialog.getClass().getSuperclass()
                    .getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，使dismiss能关闭对话框
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the reflection fails, so the dialog always gets a dismiss call.
        dialog.dismiss();
    }
    /**
     * 将对话框的mShowing标记设为false.
     *
     * @param dialog
     *            对话框
     */
    public static void markNotShowing(DialogInterface dialog) {
        try {
            // Uses the same two-level lookup as dismissForced. A failure is only printed, and the
            // flag stays as it was.
            Field field = dialog.getClass().getSuperclass()
                    .getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Builder createOkDialog(Context context, String message,
                                         DialogInterface.OnClickListener onClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(context.getString(R.string.ok), onClickListener);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        return builder;
    }


    public static Builder createOkCancelDialog(Context context, String message,
                                               DialogInterface.OnClickListener onOkClickListener,DialogInterface.OnClickListener onCancleClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        // The message is plain text here, unlike createOkDialog, which renders HTML.
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), onOkClickListener);
        builder.setNegativeButton(context.getString(R.string.cancel), onCancleClickListener);
        return builder;
    }

    public static Builder createCustomOkDialog(Context context, String message,String okString, String cancleString,
                                               DialogInterface.OnClickListener onClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        // Plain-text message. The cancel button has no listener and only closes the dialog.
        builder.setMessage(message);
        builder.setPositiveButton(okString, onClickListener);
        builder.setNegativeButton(cancleString, null);
        return builder;
    }


    public static Builder createFullDialog(Context context, String title,String message,String okString,String cancleString,
                                           DialogInterface.OnClickListener onOkClickListener, DialogInterface.OnClickListener onCancleClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        // The title is set only when it is non-empty. Both listeners may be null.
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okString, onOkClickListener);
        builder.setNegativeButton(cancleString, onCancleClickListener);
        return builder;
    }

    public static Builder createAlertDialogBuilder(Context context) {
        // The shared builder factory. showOkDialog is the only method here that calls new Builder
        // directly.
        return new Builder(context);
    }

    public static NormalDialog createStyledDialog(Context theContext) {
        // The first button gets grey text (#999999) and the second gets blue (#36569c). Callers
        // pass cancel first and ok second, so ok is the blue button.
        NormalDialog dialog = new NormalDialog(theContext);
        int blueColor = Color.parseColor("#36569c");
        float radius = 5f;
        int textColor = Color.parseColor("#999999");
        dialog.cornerRadius(radius).contentTextSize(15f).btnTextSize(15.5f, 15.5f)
                .btnTextColor(textColor, blueColor).titleLineColor(blueColor)
                .titleTextColor(blueColor).titleTextSize(18f)
                .widthScale(.85f);
        return dialog;
    }



    public static LoadingDialog createLoadingDialog(Context context, String message) {
        final LoadingDialog dialog = new LoadingDialog(context);
        // The icon is always set; the text is set only for a non-empty message.
        dialog.setIcon(R.drawable.loading_icon);
        if (!TextUtils.isEmpty(message)) {
            dialog.setText(message);
        }
        return dialog;
    }

    public static Builder createSimpleDialog(Context context, String message) {
        // The null listener means the single ok button only closes the dialog.
        return createMessageDialog(context, message, null);
    }

    public static Builder createMessageDialog(Context context, String message,
                                              DialogInterface.OnClickListener onClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), onClickListener);
        return builder;
    }

    public static Builder createListDialog(Context context, String title,String[] array,
                                           DialogInterface.OnClickListener onClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        // Tapping a list item calls onClickListener with that item's index.
        builder.setItems(array, onClickListener);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        // The cancel label goes through setPositiveButton, the same call other builders use for ok,
        // with a null listener.
        builder.setPositiveButton(context.getString(R.string.cancel), null);
        return builder;
    }

    public static Builder createListDialogWithCancel(Context context, String title,String[] array,
                                                     DialogInterface.OnClickListener onClickListener,DialogInterface.OnClickListener onCancleClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        builder.setItems(array, onClickListener);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        // Like createListDialog, the cancel label goes on the positive button, but here it takes
        // the caller's listener.
        builder.setPositiveButton(context.getString(R.string.cancel),onCancleClickListener);
        return builder;
    }

    public static Builder createSimpleListDialog(Context context, String[] array,
                                                 DialogInterface.OnClickListener onClickListener) {
        // The empty title is skipped, so the list has no title.
        return createListDialog(context,"",array, onClickListener);
    }

    /**
     * 显示单选列表
     */
    public static Builder createTitledSingleChoiceDialog(Context context,String title,String[] items, int checkedItem,
                                                         DialogInterface.OnClickListener onClickListener) {
        final Builder builder = createAlertDialogBuilder(context);
        // By AlertDialog convention a checkedItem of -1 checks nothing. Picking an item calls
        // onClickListener with its index but does not close the dialog, so the caller dismisses it
        // or the user taps cancel.
        builder.setSingleChoiceItems(items,checkedItem, onClickListener);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        return builder;
    }



}
