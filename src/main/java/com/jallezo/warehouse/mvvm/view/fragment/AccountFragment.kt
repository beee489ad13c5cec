/*
 * Shows the user's account screen: a nickname and four operation counts loaded through
 * UserViewModel, plus links to settings, operation records and two policy pages. A load is
 * requested in initData, on pull-to-refresh and whenever the fragment is shown again, each wrapped
 * in isLogin. Results arrive only through the userInfoResult observer set up in dataCallback,
 * which fills the views and stops the refresh spinner. The last successful UserInfo is kept so it
 * can be passed to the settings screen.
 */
package com.jallezo.warehouse.mvvm.view.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.model.UserInfo
import com.jallezo.warehouse.mvvm.view.activity.OperationRecordsActivity
import com.jallezo.warehouse.mvvm.view.activity.SettingActivity
import com.jallezo.warehouse.mvvm.view.activity.TemplateWebActivity
import com.jallezo.warehouse.mvvm.view_model.UserViewModel
import com.jallezo.warehouse.verifyLogin
import kotlinx.android.synthetic.main.fragment_account.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

class AccountFragment : BaseFragment() {
    override val getLayoutId = R.layout.fragment_account
    /**
     * Last profile from a successful result; stays null until one arrives, so settings may be
     * opened with null data.
     */
    private var userInfo: UserInfo? = null

    /**
     * Lazily created so the provider runs only on first use, scoped to this fragment.
     */
    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(UserViewModel::class.java)
    }

    override fun initView() {

    }

    override fun initListener() {
        swipeRefresh.setOnRefreshListener {
            isLogin {
                mViewModel.getUserInfo()
            }
        }
        settingLayout.onClick {
            startActivity<SettingActivity>("data" to userInfo)
        }
        // Each count opens the same records screen with its own position: in 1, out 2, transfers
        // 3, package-out 4.
        inNumLayout.onClick {
            startActivity<OperationRecordsActivity>("position" to 1)
        }
        outNumLayout.onClick {
            startActivity<OperationRecordsActivity>("position" to 2)
        }
        packageOutNumLayout.onClick {
            startActivity<OperationRecordsActivity>("position" to 4)
        }
        transfersNumLayout.onClick {
            startActivity<OperationRecordsActivity>("position" to 3)
        }
        tv1.onClick {
            TemplateWebActivity.acitonStart(
                activity!!,
                "用户协议",
                "http://policy.example/service_policy"
            )
        }
        tv2.onClick {
            TemplateWebActivity.acitonStart(
                activity!!,
                "隐私政策",
                "http://policy.example/privacy_policy"
            )
        }
    }

    override fun dataCallback() {
        mViewModel.userInfoResult.observe(this, Observer {
            logg("userInfoResult: $it")
            verifyLogin(it.code)
            if (isSuccess(it.code)) {
                it.data?.let { userInfo ->
                    this.userInfo = userInfo

                    tvNickName.text = userInfo.nickname
                    tvInNum.text = userInfo.in_storage_num.toString()
                    tvOutNum.text = userInfo.out_storage_num.toString()
                    tvPackageOutNum.text = userInfo.out_package_num.toString()
                    tvChangeNum.text = userInfo.change_storage_num.toString()
                }
            } else {
                if (userInfo == null) tvNickName.text = "请刷新"

                toast("个人信息加载失败,请刷新重试!")
            }

            // Runs after both success and failure, so every delivered result ends the refresh
            // animation.
            swipeRefresh.isRefreshing = false
        })
    }

    override fun initData() {
        isLogin {
            mViewModel.getUserInfo()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Reloads each time the fragment is shown again after being hidden.
        if (!hidden) {
            isLogin {
                mViewModel.getUserInfo()
            }
        }
    }
}
