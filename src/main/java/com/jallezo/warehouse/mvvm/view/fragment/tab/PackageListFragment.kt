/*
 * Shows packages as an expandable list inside a pull-to-refresh layout, with each package as a
 * parent row and its detail entries as child rows. From that list the user can create, rename,
 * delete and issue out packages through dialogs. Refresh and load-more gestures request a page
 * from the view model, and one observer on packageListResult either replaces or appends rows. It
 * decides which by reading the isRefresh flag that the last gesture set, and it shares page and
 * dataList with the listener. Each of the four edit actions shows a loading dialog and calls the
 * view model. Its result observer hides the dialog and, on success, calls autoRefresh, so the list
 * reloads from page 0.
 */
package com.jallezo.warehouse.mvvm.view.fragment.tab

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.listIsEmpty
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.mvvm.model.PackageFirstData
import com.jallezo.warehouse.mvvm.model.PackageSecondData
import com.jallezo.warehouse.mvvm.view.activity.PackageAddActivity
import com.jallezo.warehouse.mvvm.view.adapter.PackageListAdapter
import com.jallezo.warehouse.mvvm.view_model.PackageViewModel
import com.lorrotor.lib_base.emptyListView
import com.lorrotor.lib_base.helper.LiveDataBus
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_package_list.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import com.jallezo.warehouse.widget.dialog.CommonDialog

class PackageListFragment : BaseFragment() {
    override val getLayoutId: Int = R.layout.fragment_package_list
    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(PackageViewModel::class.java)
    }
    private val mAdapter: PackageListAdapter by lazy { PackageListAdapter(arrayListOf()) }
    /**
     * Holds every row shown across all loaded pages. A refresh clears it and passes it to the
     * adapter with setNewData. Load-more adds to it and then only calls notifyDataSetChanged,
     * without passing the list to the adapter again.
     */
    private var dataList = mutableListOf<MultiItemEntity>()
    /**
     * Last page index requested. It goes back to 0 after a successful refresh and rises by one
     * before each load-more request. If that request fails it drops back: after a refresh,
     * load-more asks for page 1, and on failure page returns to 0, so the next attempt asks for 1
     * again.
     */
    private var page = 0
    /**
     * Set by the gesture before the request is sent. Both kinds of request answer through the same
     * LiveData, so each response is handled by whichever gesture came last.
     */
    private var isRefresh = true
    /**
     * Stays 1 when the fragment has no arguments. A value of 1 shows the new-package button, and
     * the adapter also receives this value.
     */
    private var type: Int = 1

    companion object {
        /**
         * Puts type in the arguments bundle, so it survives fragment re-creation and is read back
         * in onCreate.
         */
        fun newInstance(type: Int): PackageListFragment {
            val fragment = PackageListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without "type" sets type
            // to 0 rather than leaving the default of 1.
            type = it.getInt("type")
        }
    }

    override fun initView() {
        // A one-span grid whose span lookup always returns 1, so items lay out as a single column.
        val manager = GridLayoutManager(mContext, 1)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }
        rvList.layoutManager = manager
        rvList.adapter = mAdapter
        mAdapter.setType(type)
        rvList.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        mAdapter.expandAll()
        btnNew.visibility = if (type == 1) View.VISIBLE else View.GONE
        // Any string posted on this bus key triggers a refresh. The observer is tied to this
        // fragment's lifecycle.
        LiveDataBus.get().with("refresh_package_list", String::class.java)
            .observe(this, Observer { smartRefresh.autoRefresh() })
    }

    override fun initListener() {
        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // A refresh always asks for page 0. The page field itself is reset only when the
            // response succeeds.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRefresh = true
                mViewModel.getPackageListData(0)
            }

            // page is incremented before the request, and the failure branch of the list observer
            // undoes it.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefresh = false
                page += 1
                logg("page: $page")
                mViewModel.getPackageListData(page)
            }
        })
        // Every button handled here is cast to a parent row (PackageFirstData) and acts on that
        // package.
        mAdapter.setOnItemChildClickListener { _, view, i ->
            val data = mAdapter.data[i] as PackageFirstData
            when (view.id) {
                R.id.btnAdd -> {
                    requireActivity().startActivity<PackageAddActivity>("package_data" to data)
                }
                R.id.btnDelete -> {
                    deletePackage(data)
                }
                R.id.btnFix -> {
                    fixPackageInfo(data)
                }
                // A package with no detail entries cannot be issued out; the click does nothing
                // and shows no message.
                R.id.btnOut -> {
                    if (!listIsEmpty(data.package_detail)) {
                        packageOut(data.id)
                    }
                }
            }
        }
        btnNew.onClick { newPackage() }
    }

    override fun dataCallback() {
        // Every response first goes through verifyLogin with its code, and the same applies to
        // each observer below.
        mViewModel.packageListResult.observe(this, Observer {
            logg("packageListResult: $it")
            verifyLogin(it.code)
            // Refresh branch: on success it rebuilds dataList from scratch.
            if (isRefresh) {
                if (it.code == 0) {
                    page = 0
                    dataList.clear()
                    // Each package in the response becomes one parent row, and each of its
                    // package_detail entries becomes a child row.
                    it.data?.let { packageDataList ->
                        for (packageData in packageDataList) {
                            val packageFirstData = PackageFirstData(
                                packageData.id,
                                packageData.package_name,
                                packageData.add_id,
                                packageData.username,
                                packageData.has_package_content,
                                packageData.package_detail
                            )
                            // A null detail list gives a parent row with no children.
                            packageData.package_detail?.let { packageDetailList ->
                                for (packageDetail in packageDetailList) {
                                    packageFirstData.addSubItem(
                                        PackageSecondData(
                                            packageDetail.id,
                                            packageDetail.first_class_name,
                                            packageDetail.second_class_name,
                                            packageDetail.materiel_name,
                                            packageDetail.type_name,
                                            packageDetail.storage_name,
                                            packageDetail.storage_num,
                                            packageDetail.num
                                        )
                                    )
                                }
                            }
                            dataList.add(packageFirstData)
                        }
                        mAdapter.setNewData(dataList)
                        // The empty view is set only when the returned page has no packages.
                        if (listIsEmpty(packageDataList)) {
                            mAdapter.setEmptyView(rvList.emptyListView())
                        }
                    }
                    smartRefresh.finishRefresh()
                } else {
                    smartRefresh.finishRefresh()
                    toast("数据刷新失败，请重试！")
                }
            } else {
                // Load-more branch: new rows go after the rows already in dataList.
                if (it.code == 0) {
                    it.data?.let { packageDataList ->
                        logg("more size: ${packageDataList.size}")
                        for (packageData in packageDataList) {
                            val packageFirstData = PackageFirstData(
                                packageData.id,
                                packageData.package_name,
                                packageData.add_id,
                                packageData.username,
                                packageData.has_package_content,
                                packageData.package_detail
                            )
                            packageData.package_detail?.let { packageDetailList ->
                                for (packageDetail in packageDetailList) {
                                    packageFirstData.addSubItem(
                                        PackageSecondData(
                                            packageDetail.id,
                                            packageDetail.first_class_name,
                                            packageDetail.second_class_name,
                                            packageDetail.materiel_name,
                                            packageDetail.type_name,
                                            packageDetail.storage_name,
                                            packageDetail.storage_num,
                                            packageDetail.num
                                        )
                                    )
                                }
                            }
                            dataList.add(packageFirstData)
                        }
                        // The adapter is notified only when rows were added. An empty page keeps
                        // the raised page value: if page 2 comes back empty, page stays 2 and the
                        // next load-more asks for 3.
                        if (!listIsEmpty(packageDataList)) {
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    // Undoes the increment made in onLoadMore, so the same page is requested again
                    // next time.
                    page -= 1
                    toast("加载更多数据失败，请重试！")
                }
                // The load-more indicator is finished for both success and failure.
                smartRefresh.finishLoadMore()
            }
        })
        // After a successful out, the list reloads from page 0 so the changed package is shown
        // again.
        mViewModel.packageOutResult.observe(this, Observer {
            verifyLogin(it.code)
            if (it.code == 0) {
                toast("出库成功!")
                smartRefresh.autoRefresh()
            } else {
                toast(it.msg)
            }
            // The loading dialog shown in packageOut is closed whatever the result.
            LoadingDialogHelper.dissmissLoadingDialog()
        })
        mViewModel.newPackageResult.observe(this, Observer {
            verifyLogin(it.code)
            if (it.code == 0) {
                toast("新建套餐成功!")
                smartRefresh.autoRefresh()
            } else {
                toast(it.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })
        mViewModel.deletePackageInfoResult.observe(this, Observer {
            verifyLogin(it.code)
            if (it.code == 0) {
                toast("删除套餐成功!")
                smartRefresh.autoRefresh()
            } else {
                toast(it.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })
        mViewModel.modifyPackageInfoResult.observe(this, Observer {
            verifyLogin(it.code)
            if (it.code == 0) {
                toast("套餐修改成功!")
                smartRefresh.autoRefresh()
            } else {
                toast(it.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })
    }

    /**
     * The first load goes through autoRefresh, which calls onRefresh, so it follows the same path
     * as a manual pull.
     */
    override fun initData() {
        smartRefresh.autoRefresh()
    }

    /**
     * 出库
     */
    private fun packageOut(id: Int) {
        // Opens a cancelable dialog with the dialog_out layout and reads its fields by id.
        val dialog = CommonDialog(mContext!!).setLayoutView(R.layout.dialog_out)
            .setCancelable_(true)
            .showDialog()
        val tvSelectStorage = dialog.findViewById<TextView>(R.id.tvSelectStorage)
        val edtNum = dialog.findViewById<EditText>(R.id.edtNum)
        val edtNote = dialog.findViewById<EditText>(R.id.edtRemark)
        val btnOut = dialog.findViewById<Button>(R.id.btnOut)
        // The storage selector in this layout is hidden for package out.
        tvSelectStorage.visibility = View.GONE
        // The quantity must be non-empty and is sent as text with no further check; the remark may
        // be empty. The dialog closes as soon as the request is sent, and the outcome arrives in
        // the packageOutResult observer.
        btnOut.onClick {
            val numText = edtNum.text.toString()
            if (textIsEmpty(numText)) {
                toast("请输入出库数量")
                return@onClick
            }
            //出库
            LoadingDialogHelper.showLoadingDialog(mContext, "出库中...")
            mViewModel.packageOut(
                id,
                numText,
                edtNote.text.toString()
            )
            dialog.dismiss()
        }
    }

    /**
     * 新建套餐
     */
    private fun newPackage() {
        // An empty name keeps the dialog open with a toast. Otherwise the name is sent and the
        // dialog closes, and newPackageResult reports the outcome.
        val dialog = CommonDialog(mContext!!).setLayoutView(R.layout.dialog_new)
            .setCancelable_(true)
            .showDialog()
        val edtName = dialog.findViewById<EditText>(R.id.edtName)
        val btnConfirm = dialog.findViewById<Button>(R.id.btnNew)
        btnConfirm.onClick {
            val nameText = edtName.text.toString()
            if (textIsEmpty(nameText)) {
                toast("请输入套餐名称")
                return@onClick
            } else {
                LoadingDialogHelper.showLoadingDialog(mContext, "正在添加...")
                mViewModel.newPackage(nameText)
                dialog.dismiss()
            }
        }
    }

    /**
     * 删除套餐
     */
    private fun deletePackage(data: PackageFirstData) {
        // Asks for confirmation first. Only "是" shows the loading dialog and sends the delete for
        // this package's id, and deletePackageInfoResult then refreshes the list.
        AlertDialog.Builder(mContext)
            .setMessage("是否删除该套餐?")
            .setNegativeButton("否") { dialog, _ -> dialog.dismiss() }
            .setPositiveButton("是") { dialog, _ ->
                LoadingDialogHelper.showLoadingDialog(mContext, "正在删除...")
                mViewModel.deletePackageInfo(data.id)
                dialog.dismiss()
            }
            .create().show()
    }

    /**
     * 修改套餐名称
     */
    private fun fixPackageInfo(data: PackageFirstData) {
        // Reuses the new-package layout, filled in with the current name. The same empty-name
        // check applies, and the edited name is sent with the package id.
        val dialog = CommonDialog(mContext!!).setLayoutView(R.layout.dialog_new)
            .setCancelable_(true)
            .showDialog()
        val edtName = dialog.findViewById<EditText>(R.id.edtName)
        val btnConfirm = dialog.findViewById<Button>(R.id.btnNew)
        edtName.setText(data.package_name)
        btnConfirm.onClick {
            val nameText = edtName.text.toString()
            if (textIsEmpty(nameText)) {
                toast("请输入套餐名称")
                return@onClick
            } else {
                LoadingDialogHelper.showLoadingDialog(mContext, "正在修改...")
                mViewModel.modifyPackageInfo(data.id, nameText)
                dialog.dismiss()
            }
        }
    }
}
