/*
 * Lets the user type a city name, shows the matching locations from SearchModel in a list, and
 * adds a tapped location as a weather city, closing with RESULT_OK when the add succeeds. Each
 * search or add call shows the shared loading dialog, and the observers on the model's LiveData
 * dismiss it when the result arrives. onCreate must set the content view before onSubscribeUi
 * runs, because every view field is looked up lazily on first use.
 */
package com.weather.widget.briefing.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.ui.base.BaseActivity
import com.weather.widget.briefing.ui.widget.dialog.LoadingDialog
import com.weather.widget.briefing.utils.hideKeyboard
import com.weather.widget.briefing.utils.StatusUtil
import com.weather.widget.briefing.utils.showToast
import skin.support.content.res.SkinCompatResources

class SearchCityActivity : BaseActivity() {

    /**
     * Built by SearchModelFactory and scoped to this activity, so the two LiveData observed below
     * outlive configuration changes.
     */
    private val searchModel by viewModels<SearchModel> { SearchModelFactory() }
    private val loadingDialog by lazy { LoadingDialog(this) }
    /**
     * Each lazy lookup runs on first access, which must come after setContentView or findViewById
     * returns null.
     */
    private val backView by lazy { findViewById<View>(R.id.backView) }
    private val clearView by lazy { findViewById<View>(R.id.clearView) }
    private val searchEt by lazy { findViewById<EditText>(R.id.searchEt) }
    private val searchRecycler by lazy { findViewById<RecyclerView>(R.id.searchRecycler) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_city)
        // Colours the status bar from the skin-aware resources so it follows the active skin.
        StatusUtil.setUseStatusBarColor(this, SkinCompatResources.getColor(this, R.color.setting_bar_start_color));
        onSubscribeUi()
    }

    private fun onSubscribeUi() {
        //back
        backView.setOnClickListener { finish() }
        // clear button
        clearView.setOnClickListener { searchEt.setText("") }
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Trimming means whitespace-only input such as "   " hides the clear button as
                // though the field were empty.
                val text = s?.trim()?.toString() ?: ""
                if (text.isEmpty()) {
                    clearView.visibility = View.GONE
                } else {
                    clearView.visibility = View.VISIBLE
                }
            }
        })
        searchEt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Accepts either the keyboard's search action or a hardware search key; a null
                // event maps to 0, which never equals KEYCODE_SEARCH.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event?.keyCode ?: 0) == KeyEvent.KEYCODE_SEARCH
                ) {
                    // do search
                    val text = v.text.trim().toString()
                    // A blank query starts no search and shows no dialog, but the keyboard is
                    // still hidden and the action is still consumed.
                    if (text.isNotEmpty()) {
                        searchModel.searchCity(text)
                        loadingDialog.show()
                    }
                    hideKeyboard(this@SearchCityActivity)
                    return true
                }
                return false
            }
        })
        // Posting defers enabling and focusing until the view has been attached and laid out, so
        // the focus request is not lost.
        searchEt.post {
            searchEt.isEnabled = true;
            searchEt.isFocusable = true;
            searchEt.isFocusableInTouchMode = true;
            searchEt.requestFocus()
        }
        val searchAdapter = SearchAdapter()
        searchRecycler.layoutManager = LinearLayoutManager(this)
        searchRecycler.adapter = searchAdapter
        searchAdapter.setOnItemClickListener(object :
            SearchAdapter.OnItemClickListener {
            override fun onItemClick(geoLocation: GeoLocation) {
                searchModel.addCityWeather(geoLocation)
                loadingDialog.show()
            }
        })
        // Every list the model posts replaces the adapter data and ends the loading state; an
        // empty list counts as a failed search, and the toast reports no data when online or no
        // network when offline.
        searchModel.searchResultCities.observe(this, {
            searchAdapter.setNewData(it)
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
            if (it.isEmpty()) {
                StatisticalWrapper.citySearchFail()
                if (isNetworkConnected(this)) {
                    showToast(this, R.string.no_data)
                } else {
                    showToast(this, R.string.no_net)
                }
            }
        })
        // Only a true result sets RESULT_OK and finishes; false leaves the screen open so another
        // city can be tried.
        searchModel.addResult.observe(this, {
            loadingDialog.dismiss()
            if (it) {
                StatisticalWrapper.cityAddSuccess()
                setResult(RESULT_OK)
                finish()
            } else {
                showToast(this, R.string.add_weather_fail)
            }
        })
    }

    /**
     * Returns false for a null context or when no active network is reported; otherwise returns
     * that network's connected flag.
     */
    fun isNetworkConnected(context: Context?): Boolean {
        if (context != null) {
            val mConnectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected
            }
        }
        return false
    }

    companion object {
        /**
         * Request code that callers of startActivityForResult can match in onActivityResult.
         */
        const val SEARCH_CITY_ACTIVITY_CODE = 10
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchCityActivity::class.java))
        }

        fun startActivityForResult(context: Activity) {
            context.startActivityForResult(
                Intent(context, SearchCityActivity::class.java),
                SEARCH_CITY_ACTIVITY_CODE
            )
        }
    }
}
