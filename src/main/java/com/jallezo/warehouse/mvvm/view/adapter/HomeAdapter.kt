/*
 * Binds each home module row: module_name goes into the text view, and module_img is loaded into
 * the image view through loadCacheImage. No click handling is set up here.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.HomePermissionsInfo
import com.lorrotor.lib_base.helper.loadCacheImage

class HomeAdapter : BaseQuickAdapter<HomePermissionsInfo, BaseViewHolder>(R.layout.item_home_options) {
    override fun convert(helper: BaseViewHolder, item: HomePermissionsInfo?) {
        helper.setText(R.id.item_home_tv, item?.module_name)
        loadCacheImage(helper.getView<ImageView>(R.id.item_home_iv), item?.module_img)
    }
}
