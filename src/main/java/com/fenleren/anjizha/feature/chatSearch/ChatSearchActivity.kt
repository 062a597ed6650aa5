/*
 * Lets the user search the messages of one chat and hands the page number of a chosen hit back to
 * the activity that started it. onCreate reads requestId and a starting query from the launching
 * intent, connects the RecyclerView to a ChatSearchAdapter, and runs a first search at once. Later
 * searches come from the button. Each search calls searchInChat through ParaNormalProcess and
 * replaces every row with the result. A tapped row finishes with RESULT_OK and a "PageNumber"
 * extra, while back finishes with RESULT_CANCELED.
 */
package com.fenleren.anjizha.feature.chatSearch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenleren.anjizha.R
import com.fenleren.anjizha.core.base.BaseActivity
import com.fenleren.anjizha.core.extentions.setToolbar
import com.fenleren.anjizha.core.extentions.setWhiteActivity
import com.fenleren.anjizha.core.extentions.value
import com.fenleren.anjizha.paranormal.ParaNormalProcess
import com.fenleren.domain.useCases.UseCaseImpl
import com.fenleren.entities.models.ChatSearchModel
import kotlinx.android.synthetic.main.activity_chat_search.*

class ChatSearchActivity : BaseActivity(), ChatSearchAdapter.OnQueryClicked {

    override fun layoutResource(): Int {
        return R.layout.activity_chat_search
    }

    // Stays -1 when the intent has no "requestId", and that value is passed to searchInChat
    // unchanged.
    private var requestId = -1
    // Set in onCreate before beganSearch reads it. It keeps the last query, so a search with an
    // empty field reuses it.
    private lateinit var query: String
    // Starts empty with this activity as the click callback. Rows change only through
    // addMoreInListWithClearOther.
    private var adapter = ChatSearchAdapter(ArrayList(), this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.chat_search))
        setWhiteActivity()
        requestId = intent.getIntExtra("requestId", -1)
        // This fixed literal becomes the query when the intent has no "searchQuery".
        query = intent.getStringExtra("searchQuery") ?: "A9*-+S58S"
        setUpView()
        clickers()
        // setUpView must run first so the first result has an adapter to fill.
        beganSearch()
    }

    private fun setUpView() {
        rvSearch.layoutManager = LinearLayoutManager(this)
        rvSearch.adapter = adapter
    }

    private fun clickers() {
        btnSearch.setOnClickListener {
            // Empty input is ignored, so a button search always replaces query with new text.
            if (etSearch.value().isNotEmpty()) {
                beganSearch()
            }
        }
    }

    private fun beganSearch() {
        val request = etSearch.value()
        // Typed text wins over the stored query. With an empty field, as on the first call, the
        // intent's query is used.
        if (request.isNotEmpty()) query = request
        etSearch.text = null
        // The first lambda fetches the hits, and the second receives them and replaces all rows.
        ParaNormalProcess.viewProcessActivity(this, {
            UseCaseImpl().searchInChat(requestId, query)
        }, {
            adapter.addMoreInListWithClearOther(it)
        })
    }

    override fun onQueryClicked(model: ChatSearchModel) {
        val resultIntent = Intent()
        // The caller reads the selected hit's page from this extra.
        resultIntent.putExtra("PageNumber", model.pageNumber)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }
}
