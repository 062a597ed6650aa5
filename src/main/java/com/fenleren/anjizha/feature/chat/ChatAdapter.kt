/*
 * Shows a chat conversation in a RecyclerView, picking one of four row layouts (loading, other
 * party, own, system) from each entry's senderType and filling content rows by fileType: text,
 * voice, image, file, or an order card for the other party's text rows that carry an order. The
 * constructor's mutable list is changed in place by the clear, paging, footer and single-message
 * methods, and each change is followed by the matching notify call so adapter positions stay in
 * step with the list. A null entry stands for the loading footer. Taps, long-press menus and the
 * order pay button go to an OnChatClicked callback; the favourite toggle also edits the row's
 * model before notifying.
 */
package com.fenleren.anjizha.feature.chat

import android.graphics.Color
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvavia.audioplayer.player.AudioSenseiPlayerView
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.customViews.RoundRectImageView
import com.fenleren.anjizha.core.customViews.RoundedImageView
import com.fenleren.anjizha.core.extentions.gone
import com.fenleren.anjizha.core.extentions.loadServerImage
import com.fenleren.anjizha.core.extentions.loadServerImageForUsers
import com.fenleren.anjizha.core.extentions.toBool
import com.fenleren.anjizha.core.extentions.toInt
import com.fenleren.anjizha.core.extentions.visible
import com.fenleren.anjizha.core.mutual.LoadingVh
import com.fenleren.entities.models.ChatModel
import com.fenleren.entities.models.OrderChatModel
import timber.log.Timber

/**
 * list holds rows in display order, with null entries drawn as the loading footer; callBack is
 * internal so the inner holders and the popup menu can forward every user action to it.
 */
class ChatAdapter(private val list: MutableList<ChatModel?>, internal val callBack: OnChatClicked) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder; VIEW_SYSTEM has
     * no branch of its own there and is served by the else case.
     */
    companion object {
        private const val VIEW_PROG = 0
        private const val VIEW_OTHER_CHAT = 1
        private const val VIEW_MY_CHAT = 2
        private const val VIEW_SYSTEM = 3
    }


    /**
     * Maps senderType to a row kind. A null entry (the loading footer) and any non-null row whose
     * senderType is none of the three known values both fall to VIEW_PROG, so they show the
     * loading layout with no data bound.
     */
    override fun getItemViewType(position: Int): Int {
        val chatModel = list[position]

        return when (chatModel?.senderType) {

            "user" -> {
                VIEW_MY_CHAT
            }
            "employee" -> {
                VIEW_OTHER_CHAT
            }
            "system" -> {
                VIEW_SYSTEM
            }
            else -> VIEW_PROG
        }
    }

    /**
     * Each layout is inflated with attachToRoot false because RecyclerView attaches the view
     * itself; the else branch covers VIEW_SYSTEM and any other value.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_PROG -> LoadingVh(
                LayoutInflater.from(parent.context).inflate(R.layout.row_loading, parent, false)
            )
            VIEW_OTHER_CHAT -> OtherChatVh(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_chat_other, parent, false)
            )
            VIEW_MY_CHAT -> MyChatVh(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_chat_me, parent, false)
            )
            else -> SystemChatVh(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_chat_system, parent, false)
            )
        }
    }

    override fun getItemCount() = list.size

    /**
     * Empties the list in place, including any loading footer, and redraws every row.
     */
    fun clearData() {
        list.clear()
        notifyDataSetChanged()
    }

    fun addMoreInList(listItems: List<ChatModel?>?) {
        Timber.e("XXXXXXXXXXX ==> ${listItems?.size}")

        // A null page is ignored; the page's rows are announced as inserted after the old ones.
        listItems?.let {
            val startIndex = list.size
            list.addAll(it)
            notifyItemRangeInserted(startIndex, it.size)
        }
    }

    /**
     * Replaces the whole list with the given page; a null page leaves the current rows and footer
     * untouched. notifyDataSetChanged is used because every position may change.
     */
    fun addMoreInListWithClearOther(listItems: List<ChatModel?>?) {

        listItems?.let {
            list.clear()
            list.addAll(it)
            notifyDataSetChanged()
        }
    }

    /**
     * Appends a null entry, which getItemViewType turns into the loading row at the last position.
     * Call removeLoadingFooter before appending the next page, or the null stays between the old
     * and new rows.
     */
    fun addLoadingFooter() {
        list.add(null)
        notifyItemInserted(list.size - 1)
    }

    /**
     * Removes the last entry whatever it is, so the footer must still be last. After removeAt the
     * size equals the old last index: with 5 entries, index 4 is removed, size becomes 4 and
     * notifyItemRemoved(4) names the removed slot. On an empty list the index is -1 and removeAt
     * throws.
     */
    fun removeLoadingFooter() {
        val position = list.size - 1
        list.removeAt(position)
        notifyItemRemoved(list.size)
    }

    /**
     * Dispatches by holder class; LoadingVh matches none of the checks, so loading rows get no
     * binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is MyChatVh) {
            holder.bind(list[position])
        }

        if (holder is OtherChatVh) {
            holder.bind(list[position])
        }

        if (holder is SystemChatVh) {
            holder.bind(list[position])
        }


    }

    /**
     * Puts a new message at position 0, ahead of all existing rows, so a loading footer at the end
     * stays last.
     */
    fun addOneMsg(model: ChatModel) {
        list.add(0, model)
        notifyItemInserted(0)
    }

    /**
     * Binds system notices: the message text plus a background colour chosen by fileType. Every
     * branch sets a colour, so a recycled holder never keeps the previous row's colour; a null or
     * unlisted fileType takes the else colour.
     */
    inner class SystemChatVh(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(model: ChatModel?) {
            model?.let {
                itemView.findViewById<TextView>(R.id.tvSystemMessage)?.text = model.message

                when (model.fileType) {

                    "payment_transfer_refuse" -> {
                        itemView.findViewById<TextView>(R.id.tvSystemMessage)
                            .setBackgroundColor(Color.parseColor("#9C0202"))
                    }
                    "waiting_approved_transfer" -> {
                        itemView.findViewById<TextView>(R.id.tvSystemMessage)
                            .setBackgroundColor(Color.parseColor("#757575"))
                    }
                    "end_order" -> {
                        itemView.findViewById<TextView>(R.id.tvSystemMessage)
                            .setBackgroundColor(Color.parseColor("#F9B421"))
                    }

                    else -> {
                        itemView.findViewById<TextView>(R.id.tvSystemMessage)
                            .setBackgroundColor(Color.parseColor("#3F975A"))

                    }
                }


            }
        }
    }

    /**
     * Binds rows the current user sent. The long-press listener reads adapterPosition when the
     * press happens, not at bind time, so it names the row's current slot.
     */
    inner class MyChatVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: ChatModel?) {
            model?.let {
                // Each branch sets the visibility of all four content views because holders are
                // recycled; a fileType outside these four leaves whatever the last bind showed.
                // Only an image row opens the viewer on a tap.
                itemView.setOnClickListener(null)
                when (model.fileType) {
                    "text" -> {

                        itemView.findViewById<TextView>(R.id.tvMeFile).visibility = View.GONE
                        itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToMe).visibility = View.GONE
                        itemView.findViewById<RoundRectImageView>(R.id.ivMedia).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvMeMessage).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvMeMessage).text = model.message
                    }
                    "voice" -> {

                        itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToMe).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvMeFile).visibility = View.GONE
                        itemView.findViewById<RoundRectImageView>(R.id.ivMedia).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvMeMessage).visibility = View.GONE
                        // With a null file the player is shown but keeps whatever audio target and
                        // duration an earlier bind of this holder set.
                        model.file?.let {
                            itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToMe)
                                .setAudioTarget(it)
                            itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToMe)
                                .setDurationText(model.duration)
                            itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToMe)
                                .viewAudioContainer
                                .setBackgroundResource(R.drawable.draw_chat_text_me)
                        }
                    }
                    "image" -> {
                        itemView.findViewById<TextView>(R.id.tvMeFile).visibility = View.GONE
                        itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToMe).visibility = View.GONE
                        itemView.findViewById<RoundRectImageView>(R.id.ivMedia).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvMeMessage).visibility = View.GONE
                        model.file?.let { path ->
                            itemView.findViewById<RoundRectImageView>(R.id.ivMedia).loadServerImage(
                                path
                            )
                        }

                        itemView.setOnClickListener {
                            callBack.onChatViewingImage(model)
                        }

                    }
                    "file" -> {
                        itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToMe).visibility = View.GONE
                        itemView.findViewById<RoundRectImageView>(R.id.ivMedia).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvMeMessage).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvMeFile).visibility = View.VISIBLE
                        // Shows only the last path segment after a leading space:
                        // "docs/2/report.pdf" gives " report.pdf", and a null file gives " null"
                        // because the string template prints null.
                        itemView.findViewById<TextView>(R.id.tvMeFile).text =
                            " ${model.file?.split("/")?.last()}"
                        // The listener sits on the file label, not the row, so only taps on the
                        // name start a download.
                        itemView.findViewById<TextView>(R.id.tvMeFile).setOnClickListener {
                            callBack.onChatDownloadFile(model)
                        }
                    }


                }
                itemView.findViewById<TextView>(R.id.tvMeDate).text = model.time
                itemView.setOnLongClickListener {
                    showPopupMenu(itemView, model, adapterPosition)
                    return@setOnLongClickListener true
                }

                // Only the value 1 shows the favourite marker; 0, null or any other value hides
                // it. showPopupMenu flips this same field.
                if (model.specialMessage==1)
                    itemView.findViewById<ImageView>(R.id.ivMeSpecial).visible()
                else
                    itemView.findViewById<ImageView>(R.id.ivMeSpecial).gone()
            }
        }
    }

    /**
     * Binds rows from the other party; apart from the order card and the image's own long-press,
     * it mirrors MyChatVh with the sender's avatar added.
     */
    inner class OtherChatVh(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: ChatModel?) {
            model?.let {
                // An unlisted fileType matches the empty else branch, leaving every content view
                // as the recycled holder last set it.
                when (model.fileType) {
                    "text" -> {

                        // A text row with an attached order becomes an order card instead of a
                        // bubble; both branches set all five content views, so recycling cannot
                        // leak the other layout.
                        if (model.order == null ) {
                            itemView.findViewById<LinearLayout>(R.id.viewOrderChat).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.tvOtherFile).visibility = View.GONE
                            itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToOther).visibility = View.GONE
                            itemView.findViewById<RoundRectImageView>(R.id.ivOtherMedia).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.tvOtherMessage).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tvOtherMessage).text = model.message

                        } else {
                            itemView.findViewById<LinearLayout>(R.id.viewOrderChat).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tvOtherFile).visibility = View.GONE
                            itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToOther).visibility = View.GONE
                            itemView.findViewById<RoundRectImageView>(R.id.ivOtherMedia).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.tvOtherMessage).visibility = View.GONE

                            var servicesText = ""
                            // Builds one numbered line per service, for example "1 - Wash \n2 -
                            // Dry \n".
                            model.order!!.services.forEachIndexed { index, service ->
                                servicesText = "$servicesText${index + 1} - ${service.name} "
                                servicesText += "\n"
                            }
                            itemView.findViewById<TextView>(R.id.tvOrderService).text = servicesText

                            // Joins the order's time and timeType with a space; a null part
                            // appears as the text null.
                            itemView.findViewById<TextView>(R.id.tvExecuteInterval).text =
                                "${model.order?.time} ${model.order?.timeType}"
                            // Cost followed by the localized currency string R.string.sar, for
                            // example "150 " plus that string.
                            itemView.findViewById<TextView>(R.id.tvExecutePrice).text =
                                "${model.order?.cost} ${itemView.context.getString(R.string.sar)}"

                            // The listener reads order from this row's model when tapped and
                            // passes it to onOrderPayClicked.
                            itemView.findViewById<Button>(R.id.btnConfirmAndPay)?.setOnClickListener {
                                callBack.onOrderPayClicked(data = model.order!!)
                            }
                            // The pay button shows only for orders whose type is exactly "new";
                            // any other type, including null, hides it.
                            if (model.order!!.type == "new")
                                itemView.findViewById<Button>(R.id.btnConfirmAndPay)?.visible()
                            else
                                itemView.findViewById<Button>(R.id.btnConfirmAndPay).gone()


                        }


                    }
                    "voice" -> {
                        itemView.findViewById<LinearLayout>(R.id.viewOrderChat).visibility = View.GONE
                        itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToOther).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvOtherFile).visibility = View.GONE
                        itemView.findViewById<RoundRectImageView>(R.id.ivOtherMedia).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvOtherMessage).visibility = View.GONE
                        // As in MyChatVh, a null file leaves the player's earlier audio target and
                        // duration in place.
                        model.file?.let {
                            itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToOther)
                                .setAudioTarget(it)
                            itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToOther)
                                .setDurationText(model.duration)
                            itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToOther)
                                .viewAudioContainer
                                .setBackgroundResource(R.drawable.draw_chat_text_other)
                        }
                    }
                    "image" -> {
                        itemView.findViewById<LinearLayout>(R.id.viewOrderChat).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvOtherFile).visibility = View.GONE
                        itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToOther).visibility = View.GONE
                        itemView.findViewById<RoundRectImageView>(R.id.ivOtherMedia).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvOtherMessage).visibility = View.GONE
                        model.file?.let { path ->
                            itemView.findViewById<RoundRectImageView>(R.id.ivOtherMedia)
                                .loadServerImage(path)
                        }
                        // The image has its own click listener, so it takes the touch and the
                        // row's long-press would not fire over it; the same popup is attached to
                        // the image here.
                        itemView.findViewById<RoundRectImageView>(R.id.ivOtherMedia)
                            .setOnLongClickListener {
                                showPopupMenu(
                                    itemView,
                                    model,
                                    adapterPosition
                                )
                                return@setOnLongClickListener true
                            }
                        itemView.findViewById<RoundRectImageView>(R.id.ivOtherMedia)?.setOnClickListener {
                            callBack.onChatViewingImage(model)
                        }
                    }
                    "file" -> {
                        itemView.findViewById<LinearLayout>(R.id.viewOrderChat).visibility = View.GONE
                        itemView.findViewById<AudioSenseiPlayerView>(R.id.voicePlayerViewToOther).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvOtherFile).visibility = View.VISIBLE
                        // Unlike MyChatVh, the whole file value is shown, for example "
                        // docs/2/report.pdf" rather than " report.pdf".
                        itemView.findViewById<TextView>(R.id.tvOtherFile).text =
                            " ${model.file}"
                        itemView.findViewById<RoundRectImageView>(R.id.ivOtherMedia).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvOtherMessage).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvOtherFile).setOnClickListener {
                            callBack.onChatDownloadFile(model)
                        }
                    }
                    else -> {

                    }
                }

                // A tap on the avatar passes the whole message model, not just the sender, to
                // onViewOtherProfilePage.
                itemView.findViewById<RoundedImageView>(R.id.ivOtherProfileImage).setOnClickListener {
                    callBack.onViewOtherProfilePage(model)
                }

                itemView.findViewById<TextView>(R.id.tvOtherDate).text = model.time
                itemView.findViewById<RoundedImageView>(R.id.ivOtherProfileImage)
                    ?.loadServerImageForUsers(model.senderImage)
                itemView.setOnLongClickListener {
                    showPopupMenu(itemView, model, adapterPosition)
                    return@setOnLongClickListener true
                }
                if (model.specialMessage==1)
                    itemView.findViewById<ImageView>(R.id.ivOtherSpecial).visible()
                else
                    itemView.findViewById<ImageView>(R.id.ivOtherSpecial).gone()
            }
        }
    }

    /**
     * Opens a context menu for the row at adapterPosition. The positions used when an item is
     * picked are those from the long-press, so if the list shifts while the menu is open the
     * actions read whatever entry now sits at that index.
     */
    fun showPopupMenu(view: View, model: ChatModel, adapterPosition: Int) {

        // currentStatus is null when the entry or its specialMessage is null.
        val currentStatus: Boolean? = list[adapterPosition]?.specialMessage?.toBool()


        val popupMenu = PopupMenu(view.context, view)

        // Only a known false status picks menu_chat_fav; true and null both pick menu_chat_unfav.
        if (currentStatus == false)
            popupMenu.inflate(R.menu.menu_chat_fav)
        else
            popupMenu.inflate(R.menu.menu_chat_unfav)

        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    // Flips the flag only when the status was known, e.g. true becomes
                    // (false).toInt(); notifyItemChanged then rebinds the row so the marker
                    // follows, and the callback receives the already updated model, or null if the
                    // entry is null.
                    R.id.option_fav -> {
                        currentStatus?.let {
                            list[adapterPosition]?.specialMessage = (!it).toInt()
                        }
                        notifyItemChanged(adapterPosition)
                        callBack.markMessageAsFavorites(list[adapterPosition])
                    }
                    // Prefers the file path over the message text; when both are null or empty a
                    // single space is shared.
                    R.id.option_share -> {


                        list[adapterPosition]?.let {

                            if (it.file.isNullOrEmpty()) {
                                if (it.message.isNullOrEmpty()) {
                                    callBack.shareMessage(" ")
                                } else {
                                    callBack.shareMessage(it.message)
                                }
                            } else {
                                callBack.shareMessage(it.file ?: "Sharing")
                            }
                        }
                    }
                    // Same choice as share, but when both are null or empty an empty string is
                    // copied.
                    R.id.option_copy -> {
                        list[adapterPosition]?.let {

                            if (it.file.isNullOrEmpty()) {
                                if (it.message.isNullOrEmpty()) {
                                    callBack.copyMessage("")
                                } else {
                                    callBack.copyMessage(it.message)
                                }
                            } else {
                                callBack.copyMessage(it.file ?: "Sharing")
                            }
                        }
                    }


                }

                // Returns true for every item, marking each menu click as handled.
                return true
            }

        })

        popupMenu.show()

    }


    /**
     * Callbacks through which rows report user actions; the String variants receive the text or
     * file path chosen in showPopupMenu, and markMessageAsFavorites gets the row after its flag
     * was flipped.
     */
    interface OnChatClicked {
        fun onViewOtherProfilePage(data: ChatModel)
        fun onChatViewingImage(data: ChatModel)
        fun onChatDownloadFile(data: ChatModel)
        fun shareMessage(data: String)
        fun copyMessage(data: String)
        fun markMessageAsFavorites(data: ChatModel?)
        fun onOrderPayClicked(data: OrderChatModel)
    }

}
