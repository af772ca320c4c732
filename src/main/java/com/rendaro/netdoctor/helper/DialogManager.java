/*
 * Builds and shows the app's dialogs and keeps each one it shows in a list, so a screen can close
 * all of them at once with dismissAll. Every show method adds its dialog to the list after showing
 * it. Entries stay there until dismissAll runs, including dialogs the user has already closed.
 */
package com.rendaro.netdoctor.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogManager {

    /**
     * Filled by every show method and emptied only by dismissAll.
     */
    private List<Dialog> dialogs = new ArrayList<>();

    /**
     * The custom layout is set after show because an AlertDialog installs its own content when
     * first shown, which would replace a layout set earlier; touching outside does not close this
     * dialog.
     */
    public void showLoadingDialog(Context c) {
        Dialog dialog = new AlertDialog.Builder(c, R.style.DialogTheme).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(R.layout.dialog);
        dialogs.add(dialog);
    }

    /**
     * Does nothing for an empty path; tapping the image closes the dialog.
     */
    public void showImageDialog(final Context c, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            final Dialog dialog = new Dialog(c, R.style.NoBackgroudDialog);
            View view = LayoutInflater.from(c).inflate(R.layout.dialog_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_dialog_image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.show();
            dialogs.add(dialog);
            // Paths starting with http, which includes https, are loaded over the network through
            // BaseRequest; anything else is decoded from a local file, and a file that cannot be
            // decoded leaves the image empty.
            if (filePath.startsWith("http")) {
                new BaseRequest().
                        loadImageInto(MyApplication.getAppContext(), filePath, imageView, 0, 0);
            } else {
                Bitmap bimap = BitmapFactory.decodeFile(filePath);
                imageView.setImageBitmap(bimap);
            }
        }
    }

    /**
     * A confirm dialog that neither the back key nor an outside touch can cancel.
     */
    public void showConfirmDialog(final Context c, String title, String message, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener positiveOnClickListener, DialogInterface.OnClickListener negativeOnClickListener) {
        showCustomDialog(c, title, message, false, false, positiveButtonText, negativeButtonText, positiveOnClickListener, negativeOnClickListener);
    }

    public void showCustomDialog(Context c, String title, String message,
                                 boolean cancelable, boolean cancelableOutSide,
                                 String positiveButtonText, String negativeButtonText,
                                 DialogInterface.OnClickListener positiveOnClickListener,
                                 DialogInterface.OnClickListener negativeOnClickListener) {

        Dialog dialog = new AlertDialog.Builder(c).
                setMessage(message).
                setPositiveButton(positiveButtonText, positiveOnClickListener).
                setNegativeButton(negativeButtonText, negativeOnClickListener).
                create();
        dialog.setTitle(title);
        // cancelable controls the back key and cancelableOutSide controls touches outside the
        // dialog, each set separately.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelableOutSide);
        dialog.show();
        dialogs.add(dialog);
    }

    public void showCancelableDialog(Context c, String title, String message,
                                     String positiveButtonText, String negativeButtonText,
                                     DialogInterface.OnClickListener positiveOnClickListener,
                                     DialogInterface.OnClickListener negativeOnClickListener, Boolean bool) {
        Dialog dialog = new AlertDialog.Builder(c).
                setMessage(message).
                setPositiveButton(positiveButtonText, positiveOnClickListener).
                setNegativeButton(negativeButtonText, negativeOnClickListener).
                create();
        dialog.setTitle(title);
        // The one flag sets both back-key and outside-touch cancelation.
        dialog.setCancelable(bool);
        dialog.setCanceledOnTouchOutside(bool);
        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * Clicking an item calls the listener with its index, and AlertDialog then closes the dialog
     * itself.
     */
    public void showListDialog(Context c, String[] items, DialogInterface.OnClickListener listener) {
        Dialog dialog = new AlertDialog.Builder(c).
                setItems(items, listener).
                create();
        dialog.show();
        dialogs.add(dialog);
    }

    public void dismissAll() {
        // Removing through the iterator empties the list during the loop without a
        // ConcurrentModificationException; calling dismiss on a dialog the user already closed has
        // no effect.
        for (Iterator<Dialog> iterator = dialogs.iterator(); iterator.hasNext(); ) {
            Dialog value = iterator.next();
            if (value != null) {
                value.dismiss();
            }
            iterator.remove();
        }
    }
}
