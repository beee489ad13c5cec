/*
 * Generic web page screen. Callers start it through acitonStart with a title and a URL. These
 * travel as intent extras: the title fills the header bar and the URL is loaded into the WebView.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.app.Activity
import android.webkit.WebSettings
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import kotlinx.android.synthetic.main.activity_template_web.*
import org.jetbrains.anko.startActivity

/**
 *
 * @explain 颇具模板意义的页面
 */
class TemplateWebActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun acitonStart(activity: Activity, title: String, url: String) {
            activity.startActivity<TemplateWebActivity>(Pair("title", title), Pair("url", url))
        }
    }

    override val getLayoutId = R.layout.activity_template_web

    override fun initData() {

    }

    override fun initView() {
        //设置顶部标题
        headerBar.textTitle = intent.getStringExtra("title")

        var url = intent.getStringExtra("url")
        // Without a url extra the WebView is left blank. Otherwise caching is turned off so each
        // load fetches fresh content, and JavaScript is enabled before loading.
        if (url != null) {
            val webSettings = webView.settings
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            webSettings.javaScriptEnabled = true
            webView.loadUrl(url)
        }

    }

    override fun dataCallback() {
    }


    override fun initListener() {
    }
}
