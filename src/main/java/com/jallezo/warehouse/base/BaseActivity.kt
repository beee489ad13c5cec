/*
 * Gives each activity a fixed startup order: an optional pre-layout hook, then the layout from
 * getLayoutId, registration with AppManager, the context fields, and finally initView,
 * initListener, dataCallback and initData in that order. onDestroy removes the activity from
 * AppManager again.
 */
package com.jallezo.warehouse.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorrotor.lib_base.utils.AppManager

/**
 * Activity基类
 */

abstract class BaseActivity : AppCompatActivity() {

    abstract val getLayoutId: Int

    @JvmField var mContext: Context? = null
    @JvmField var mActivity: AppCompatActivity? = null
    fun getMContext() = mContext
    fun getMActivity() = mActivity

    abstract fun initView()
    abstract fun initListener()
    abstract fun dataCallback()
    abstract fun initData()

    /**
     * 在设置布局文件之前执行
     */
    open fun initBeforeSetContentView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so subclasses can make changes that must happen before the
        // layout is inflated.
        initBeforeSetContentView()
        setContentView(getLayoutId)
        AppManager.appManager.addActivity(this)
        // Set before the four hooks run, so hooks such as MainActivity's dialog can use mContext.
        mContext = this
        mActivity = this

        initView()
        initListener()
        dataCallback()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.appManager.finishActivity(this)
    }

    /**
     * Does not call super, so nothing is added to outState here.
     */
    override fun onSaveInstanceState(outState: Bundle) {}

}
