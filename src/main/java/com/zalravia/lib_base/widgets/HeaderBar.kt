/*
 * A toolbar-style header view that reads its title, back and menu button visibility, icons and
 * background colour from XML attributes, then inflates its layout and applies them once. The title
 * setter is the only property that updates the view later. The back button finishes the hosting
 * Activity, and callers attach a right-side handler through setRightOnClickListener.
 */
package com.zalravia.lib_base.widgets

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jallezo.warehouse.R

class HeaderBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
    , defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    //标题
    var textTitle:String? = null
        set(value) {
            field = value
            // While init is running, the layout is not inflated yet, so this lookup returns null
            // and is skipped. initView applies the title afterward.
            findViewById<TextView>(R.id.tvHeaderBarTitle)?.text = value
        }
    //返回按钮图标
    var mImgBack = R.mipmap.ic_back
    //背景色
    var barBackground = com.lorrotor.lib_base.R.color.colorStyle

    //文字颜色
    var barTextColor = com.lorrotor.lib_base.R.color.colorWhite

    //右边按钮图标
    var mImgRight = R.mipmap.ic_menu

    //是否显示返回
    var isShowBack = false

    //是否显示菜单
    var isShowRight = false

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar)

        isShowBack = ta.getBoolean(R.styleable.HeaderBar_showBackBtn, isShowBack)

        isShowRight = ta.getBoolean(R.styleable.HeaderBar_showMenuBtn, isShowRight)

        textTitle = ta.getString(R.styleable.HeaderBar_headerBarTextTitle)

        mImgRight = ta.getResourceId(R.styleable.HeaderBar_menuBtnSource, mImgRight)

        mImgBack = ta.getResourceId(R.styleable.HeaderBar_backBtnSource, mImgBack)

        // getColor yields a resolved colour int rather than a resource id, which is what
        // setBackgroundColor in initView expects.
        barBackground = ta.getColor(R.styleable.HeaderBar_barBackground, ContextCompat.getColor(context, com.lorrotor.lib_base.R.color.colorStyle))
        ta.recycle()

        // Must run after the attributes are read, since visibility and icons are applied only
        // here. Later changes to those fields do not redraw.
        initView()
    }

    private fun initView() {
        // With this view as root, inflate returns the HeaderBar itself, so the background colour
        // goes on the whole bar.
        View.inflate(context, R.layout.header_bar, this).apply {
            setBackgroundColor(barBackground)
        }

        //返回按钮
        findViewById<ImageView>(R.id.ivLeftBack).visibility =
            if (isShowBack) View.VISIBLE else View.GONE
        if (isShowBack) {
            // Bitmaps are decoded only for buttons that are shown.
            val bm = BitmapFactory.decodeResource(resources, mImgBack)
            findViewById<ImageView>(R.id.ivLeftBack).setImageBitmap(bm)
        }

        //菜单按钮
        findViewById<RelativeLayout>(R.id.rightLayout).visibility =
            if (!isShowRight) View.GONE else View.VISIBLE
        if (isShowRight) {
            val bm = BitmapFactory.decodeResource(resources, mImgRight)
            findViewById<ImageView>(R.id.ivHeaderRight).setImageBitmap(bm)
        }

        //标题
        if (textTitle != null) {
            val tv = findViewById<TextView>(R.id.tvHeaderBarTitle)
            tv.text = textTitle
        }

        // Requires the view's context to be an Activity.
        findViewById<ImageView>(R.id.ivLeftBack).setOnClickListener {
            (context as Activity).finish()
        }
    }

    fun setRightOnClickListener(listener: OnClickListener) {
        // The listener sits on the whole right layout, so a tap anywhere in it fires, not only on
        // the icon.
        findViewById<RelativeLayout>(R.id.rightLayout).setOnClickListener(listener)
    }
}
