/*
 * Builds the app's modal dialogs on an Activity. yesOrNoDialog and showBannerDialog show their
 * dialog at once. The other three only return a configured Dialog, so the caller must call show()
 * and keep the reference in order to dismiss it later. The custom dialogs share one setup: the
 * dialogStyle theme, no title bar, and a transparent window background so only the layout's own
 * shape shows; then a layout is inflated and its views are found by id. Where a dialog has a
 * callback, it runs after the dialog is dismissed.
 */
package com.fenleren.anjizha.core.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.willy.ratingbar.ScaleRatingBar

object AppDialogs {

    fun yesOrNoDialog(
        activity: Activity,
        message: String,
        onYes: () -> Unit
    ) {
        val builder = AlertDialog.Builder(activity)

        builder.setMessage(message)

        // Both buttons share this listener, but only the positive button runs onYes. The negative
        // button matches no branch and just lets the dialog close.
        val onClickListener = DialogInterface.OnClickListener { _, i ->
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    onYes()
                }
            }
        }
        builder.setPositiveButton(activity.getString(R.string.yes), onClickListener)
        builder.setNegativeButton(activity.getString(R.string.no), onClickListener)

        val dialog = builder.create()
        dialog.show()
    }

    fun showBannerDialog(activity: Activity, imageUrl: String, onClick: () -> Unit) {
        val dialog = Dialog(activity, R.style.dialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_banner)
        // Touching outside the dialog does not close it, so the banner closes only through the
        // close icon or a tap on the banner.
        dialog.setCanceledOnTouchOutside(false)
        val ivBanner = dialog.findViewById<ImageView>(R.id.ivBanner)
        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
        ivBanner.loadServerImage(imageUrl)
        ivBanner.setOnClickListener {
            dialog.dismiss()
            onClick()
        }
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun waitingForAcceptDialog(context: Activity, callback: () -> Unit): Dialog {
        val dialog = Dialog(context, R.style.dialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_waiting_accept_request)
        dialog.setCanceledOnTouchOutside(false)
        // The safe call means no listener is set if the layout has no such button. The callback
        // runs only from this button.
        dialog.findViewById<Button>(R.id.btnCancelOrder)?.setOnClickListener {
            dialog.dismiss()
            callback()
        }
        return dialog
    }

    fun showEmpInfoDialog(
        context: Activity,
        empImage: String,
        empName: String,
        empRate: Double,
        empId: Int
    ): Dialog {
        val dialog = Dialog(context, R.style.dialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_emp_info)
        // This dialog has no buttons, so tapping outside is its way to close.
        dialog.setCanceledOnTouchOutside(true)

        val ivEmpImage = dialog.findViewById<ImageView>(R.id.ivEmployeeImage)
        val tvName = dialog.findViewById<TextView>(R.id.textView6)
        val srbEmployee = dialog.findViewById<ScaleRatingBar>(R.id.srbEmployee)
        val tvEmpId = dialog.findViewById<TextView>(R.id.tvEmpId)

        ivEmpImage.loadServerImage(empImage)
        tvName.text = empName
        // The rating bar takes a Float, so for example 4.5 becomes 4.5f.
        srbEmployee.rating = empRate.toFloat()
        // For example, an empId of 42 shows as "NO:42".
        tvEmpId.text = "NO:$empId"

        return dialog
    }


    fun showInfoDialog(
        context: Activity,
        title: String,
        description: String,
        drawable: Int,
        canCancel:Boolean=true,
        callback:()->Unit
    ): Dialog {
        val dialog = Dialog(context, R.style.dialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_info)
        // canCancel affects only closing by touching outside. The callback does not run when the
        // dialog closes that way.
        dialog.setCanceledOnTouchOutside(canCancel)

        val ivDrawable=dialog.findViewById<ImageView>(R.id.ivDrawable)
        val tvMessage=dialog.findViewById<TextView>(R.id.tvMessage)
        val tvDescription=dialog.findViewById<TextView>(R.id.tvDescription)
        val btnOkay=dialog.findViewById<TextView>(R.id.btnOkay)

        ivDrawable.setImageResource(drawable)
        tvMessage.text=title
        tvDescription.text=description

        btnOkay.setOnClickListener {
            dialog.dismiss()
            callback()
        }

        return dialog
    }
}
