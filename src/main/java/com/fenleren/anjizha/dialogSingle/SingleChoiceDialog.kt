/*
 * Builds and immediately shows a dialog listing labels taken from the supplied items. Only items
 * that are KeyValueModel contribute a label (their value). The adapter reports a tapped row
 * position back through onClicked, which hands the item at that index to the callback and closes
 * the dialog. Constructing the object is enough to show it.
 */
package com.fenleren.anjizha.dialogSingle

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenleren.anjizha.R
import com.fenleren.entities.models.KeyValueModel

class SingleChoiceDialog<T>(val context: Activity,
                            private val title: String,
                            private val myList: List<T>?,
                            private val callback: OnSingleDialogSelected<T>)
    : SingleChoiceAdapter.OnSingleClicked {

    /**
     * Filled in init before the dialog is created, because the adapter is built from this list.
     */
    private val adapterList: MutableList<String> = arrayListOf()
    private var dialog: AlertDialog

    /**
     * The position indexes myList directly; with a null list a tap does nothing and the dialog
     * stays open.
     */
    override fun onClicked(position: Int) {
        myList?.let {
            callback.onSelected(it[position])
            if (dialog.isShowing)
                dialog.dismiss()
        }
    }

    private fun creatingDialog(): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(context)
        val titleView = context.layoutInflater.inflate(R.layout.custom_alert_title, null)
        val dialogView = context.layoutInflater.inflate(R.layout.dialog_single_choise, null)

        val tvAlertTitle = titleView.findViewById<TextView>(R.id.alertTitle)
        tvAlertTitle.text = title

        dialogBuilder
                .setCustomTitle(titleView)
                .setView(dialogView)

        val rvSingleSelect = dialogView.findViewById<RecyclerView>(R.id.rvSingleSelect)
        val singleAdapter = SingleChoiceAdapter(adapterList, this)
        rvSingleSelect.layoutManager = LinearLayoutManager(context)
        rvSingleSelect.adapter = singleAdapter
        return dialogBuilder.create()
    }

    /**
     * Runs after adapterList is initialised, since property initialisers and init blocks execute
     * in declaration order.
     */
    init {
        myList?.let {
            for (i in myList)
                if (i is KeyValueModel)
                    adapterList.add(i.value)
        }

        // Assigned here because the property has no initialiser.
        dialog = creatingDialog()
        dialog.show()
    }

}
