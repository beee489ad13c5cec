/*
 * Hosts the login screen: a title with one enlarged span above a tab layout and a ViewPager.
 * BaseTabViewPagerAdapter pairs mFragments with mLoginTypes by index, so tab 0 is code login and
 * tab 1 is password login.
 */
package com.jallezo.warehouse.mvvm.login.view

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.base.BaseTabViewPagerAdapter
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun newInstance(): CodeLoginFragment {
            return CodeLoginFragment()
        }
    }

    // Tab titles line up with mFragments by position, so both lists must keep the same order and
    // length.
    private val mLoginTypes = arrayListOf("验证登录", "密码登录")
    private val mFragments = arrayListOf<BaseFragment>(CodeLoginFragment.newInstance(), PassLoginFragment.newInstance())

    override val getLayoutId = R.layout.activity_login

    override fun initView() {
        val title = "你好,\r\n欢迎来到睡猫云仓ERP 丨 仓管系统"
        val titleSpan = SpannableString(title)
        // Enlarges characters 13 to 15, "ERP" (the span end 16 is exclusive), to 16 dip. The offsets
        // count "\r\n" as two characters, so editing the title text shifts the span.
        titleSpan.setSpan(AbsoluteSizeSpan(16, true), 13, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvLoginTitle.text = titleSpan

        val adapter = BaseTabViewPagerAdapter(supportFragmentManager, mFragments, mLoginTypes)
        // Setting the limit to the page count keeps both fragments alive while switching tabs. As
        // a result, CodeLoginFragment's countdown and input survive a switch to the password tab.
        vp.offscreenPageLimit = mFragments.size
        vp.adapter = adapter
        // Builds the tabs from the adapter, so it must run after vp.adapter is set.
        tabLayout.setupWithViewPager(vp)
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun dataCallback() {
    }
}
