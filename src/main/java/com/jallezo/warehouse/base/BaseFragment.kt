/*
 * Inflates the layout from getLayoutId and records the host activity as mContext. Once the view
 * exists, it calls initView, initListener, dataCallback and initData in the same order
 * BaseActivity uses.
 */
package com.jallezo.warehouse.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Fragment的基类
 */

abstract class BaseFragment : Fragment() {

    @JvmField var mContext: Context? = null
    fun getMContext() = mContext

    abstract val getLayoutId: Int

    abstract fun initView()
    abstract fun initListener()
    abstract fun dataCallback()
    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mContext = activity
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hooks run here rather than in onCreateView, so the inflated view already exists when
        // they look up widgets.
        initView()
        initListener()
        dataCallback()
        initData()
    }

}
