/*
 * Hosts five tab fragments in the mainBody container and swaps between them when the bottom
 * RadioGroup selection changes. Each fragment is created on its first selection, cached in
 * fragmentMap by tab value, and afterwards only hidden and shown, never replaced. mFragment always
 * points at the visible fragment and mCurrentTab at its tab. On start the home tab is opened, and
 * a launch intent with is_default_pwd set to 1 also shows the change-password prompt.
 */
package com.jallezo.warehouse

import android.app.AlertDialog
import android.util.SparseArray
import android.widget.RadioGroup
import androidx.fragment.app.FragmentTransaction
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.config.Config
import com.jallezo.warehouse.mvvm.view.activity.ModifyPasswordActivity
import com.jallezo.warehouse.mvvm.view.fragment.AccountFragment
import com.jallezo.warehouse.mvvm.view.fragment.BillFragment
import com.jallezo.warehouse.mvvm.view.fragment.CustomerFragment
import com.jallezo.warehouse.mvvm.view.fragment.HomeFragment
import com.jallezo.warehouse.mvvm.view.fragment.SalesFragment
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity(){
    override val getLayoutId = R.layout.activity_main


    private var mFragment: BaseFragment? = null
    /**
     * Starts at -1 so that the first switchFragment(TAB_HOME), with value 0, is not skipped by the
     * same-tab check.
     */
    private var mCurrentTab = -1

    /**
     * Keyed by tab value; each fragment is added to the container once and reused afterwards.
     */
    private val fragmentMap = SparseArray<BaseFragment>()


    override fun initView() {
        switchFragment(Config.TAB_HOME)
        val intent = intent
        if (intent != null) {//初始密码时弹出修改提示
            // A missing extra reads as 0, so the prompt appears only when the caller explicitly
            // passed 1.
            if (intent.getIntExtra("is_default_pwd", 0) == 1) {
                showModifyPwdDialog()
            }
        }
    }

    override fun initListener() {
        // Any checked id outside the five listed buttons falls through the when and changes
        // nothing.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbHome -> switchFragment(Config.TAB_HOME)
                R.id.rbCustomer -> switchFragment(Config.TAB_CUSTOMER)
                R.id.rbSales -> switchFragment(Config.TAB_SALES)
                R.id.rbBill -> switchFragment(Config.TAB_BILL)
                R.id.rbAccount -> switchFragment(Config.TAB_ACCOUNT)
            }
        }
    }

    private fun switchFragment(tab: Int) {
        // Reselecting the current tab returns early, so no empty transaction is committed.
        if (mCurrentTab == tab) return
        mCurrentTab = tab
        val transaction = supportFragmentManager.beginTransaction()
        // Must run before mFragment is reassigned on the next line, because hideFragments hides
        // whatever mFragment still holds, which is the previous tab.
        hideFragments(transaction)
        mFragment = fragmentMap.get(tab)
        if (mFragment == null) {
            // Only the five Config tab values map to a fragment type.
            mFragment = when (tab) {
                Config.TAB_HOME -> HomeFragment()
                Config.TAB_CUSTOMER -> CustomerFragment()
                Config.TAB_SALES -> SalesFragment()
                Config.TAB_BILL -> BillFragment()
                Config.TAB_ACCOUNT -> AccountFragment()
                else -> null
            }
            // The first visit adds the fragment; later visits take the show branch below, so its
            // view and state are kept between switches.
            transaction.add(R.id.mainBody, mFragment!!)
            fragmentMap.put(tab, mFragment!!)
        } else {
            transaction.show(mFragment!!)
        }
        transaction.commit()
    }

    override fun dataCallback() {

    }

    override fun initData() {
    }


    private fun hideFragments(transaction: FragmentTransaction) {
        if (mFragment != null) {
            transaction.hide(mFragment!!)
        }
    }

    private fun showModifyPwdDialog() {
        // Not cancelable, so the user has to choose a button; the positive one opens
        // ModifyPasswordActivity and then closes the dialog.
        AlertDialog.Builder(mContext)
            .setMessage("当前密码为初始密码,为了账户安全请修改密码！")
            .setCancelable(false)
            .setNegativeButton("取消") { dia, _ -> dia.dismiss() }
            .setPositiveButton("立即前往") { dia, _ ->
                startActivity<ModifyPasswordActivity>()
                dia.dismiss()
            }
            .create()
            .show()

    }
}
