/*
 * Shows a flat list of PackageDetail entries, inflating item_package_second_list for each row and
 * writing the material name into its tv text view.
 */
package com.jallezo.warehouse.mvvm.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallezo.warehouse.R;
import com.jallezo.warehouse.mvvm.model.PackageDetail;

import java.util.List;

public class PackageSecondListAdapter extends BaseQuickAdapter<PackageDetail, BaseViewHolder> {

    public PackageSecondListAdapter(List<PackageDetail> data) {
        super(R.layout.item_package_second_list,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PackageDetail item) {
        // Runs on every bind, including when a recycled holder is reused, so the text is always
        // replaced with the current item's name.
        helper.setText(R.id.tv, item.getMateriel_name());
    }
}
