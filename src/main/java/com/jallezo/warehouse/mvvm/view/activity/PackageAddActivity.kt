/*
 * Builds the item list for one existing package: it shows stock records that can be filtered by a
 * three-level type picker and a name search, and it keeps a local list of chosen items with their
 * quantities. The package arrives through the Intent, and its current contents seed the local
 * list. The type tree loads first, and its success triggers the first list refresh. Refresh and
 * load-more both read the shared filter map, and load-more advances the page counter. Items are
 * added, edited or removed only in the local list, and the whole list is sent as JSON in one
 * request when the user confirms in the review dialog.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.mvvm.model.InStorageListData
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.PackageContent
import com.jallezo.warehouse.mvvm.model.PackageDetail
import com.jallezo.warehouse.mvvm.model.PackageFirstData
import com.jallezo.warehouse.mvvm.view.adapter.InStorageListAdapter
import com.jallezo.warehouse.mvvm.view.adapter.PackagePrimaryDetailListAdapter
import com.jallezo.warehouse.mvvm.view_model.PackageViewModel
import com.jallezo.warehouse.mvvm.view_model.StorageViewModel
import com.jallezo.warehouse.widget.bottom_type_dialog.ButtomSingleTypeDialog
import com.jallezo.warehouse.widget.dialog.BottomDialog
import com.lorrotor.lib_base.emptyListView
import com.lorrotor.lib_base.errorListView
import com.lorrotor.lib_base.toast
import com.lorrotor.lib_base.helper.LiveDataBus
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.utils.ScreenUtil
import com.lorrotor.lib_base.widget.SearchEditText
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_package_add.*

import org.jetbrains.anko.sdk27.coroutines.onClick

import com.jallezo.warehouse.widget.dialog.CommonDialog

/**
 * 套餐编辑
 */
class PackageAddActivity: BaseActivity() {
    override val getLayoutId = R.layout.activity_package_add

    /**
     * Both view models are scoped to this activity, so each observer registered in dataCallback
     * receives the results of requests made from here.
     */
    val mStorageViewModel by lazy {
        ViewModelProviders.of(this).get(StorageViewModel::class.java)
    }

    private val mPackageViewModel by lazy {
        ViewModelProviders.of(this).get(PackageViewModel::class.java)
    }

    /**
     * Adapter for the stock list, which supplies the "add to package" button for each row.
     */
    private val mAdapter by lazy {
        InStorageListAdapter()
    }

    /**
     * Adapter for the review dialog, which shows packagePrimaryList and is reused each time the
     * dialog opens.
     */
    private val mPackagePrimaryDetailAdapter by lazy {
        PackagePrimaryDetailListAdapter()
    }

    /**
     * Index of the last stock page loaded. A successful refresh resets it to 0, load-more raises
     * it before the request, and a failed load-more lowers it again.
     */
    private var page: Int = 0  //页码

    /**
     * Package being edited. Its id is the target of the submit, and its name fills the header and
     * the review dialog title.
     */
    private var package_data: PackageFirstData? = null

    /**
     * Working copy of the package contents. It is changed only locally until addPackage submits
     * the whole list.
     */
    private var packagePrimaryList: MutableList<PackageDetail> = ArrayList()


    override fun initView() {
        // The Intent must carry a PackageFirstData under "package_data"; its existing details are
        // copied one by one so that later edits change only this list.
        package_data = intent.getSerializableExtra("package_data") as PackageFirstData
        package_data?.apply {
            headerBar.textTitle = package_name
            package_detail?.let {
                for(d in it){
                    packagePrimaryList.add(d)
                }
            }
        }

        rvList.layoutManager = LinearLayoutManager(mContext)
        mAdapter.setType(3)
        rvList.adapter = mAdapter
        // The stock list stays in the loading state until typeListResult arrives.
        progressLayout.showLoading()
    }

    override fun initListener() {
        typeLayout.onClick {
            selectType()
        }
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request so that loadMoreInStorageListData asks
                // for the next page; the failure branch of the load-more observer undoes this.
                page++
                loadMoreInStorageListData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshInStorageListData()
            }
        })

        // Tapping the add button of a stock row opens the quantity dialog for that row's data.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = mAdapter.data[position]
            when (view.id) {
                R.id.tvAddPackage -> {
                    addPackagePrimary(data)
                }
            }
        }

        edtSearch.setOnSearchClickListener(object : SearchEditText.OnSearchClickListener {
            override fun onSearchClick(view: View?) {
                search()
            }
        })
        ivSearch.onClick {
            search()
        }

        // Opens the review dialog, from which the list is submitted.
        btnWatchAndAdd.onClick {
           watchPackagePrimary()
        }
    }

    override fun dataCallback() {

        // The type tree is the first request. The stock list is refreshed only after the tree has
        // loaded, so the picker has data before the user can filter.
        mStorageViewModel.typeListResult.observe(this, Observer {
            verifyLogin(it.code)
            when {
                it.code != 0 -> {
                    // On failure the error view offers a retry that asks for the type tree again.
                    progressLayout.showError(View.OnClickListener {
                        progressLayout.showLoading()
                        mStorageViewModel.getTypeList()
                    })
                }
                else -> {
                    progressLayout.showContent()
                    it.data?.let {
                        firstTypeList = it
                    }
                    // autoRefresh fires onRefresh in the listener above, which loads page 0 with
                    // the current filters.
                    smartRefreshLayout.autoRefresh() //列表加载数据
                }
            }

        })

        mStorageViewModel.refreshInStorageListResult.observe(this, Observer {
            logg("refreshInStorageListResult: $it")
            verifyLogin(it.code)
            when {
                it.code != 0 -> {
                    mAdapter.setEmptyView(rvList.errorListView())
                    toast("数据加载失败,请刷新!")
                }
                else -> {
                    // A successful refresh restarts paging, so the next load-more asks for page 1.
                    page = 0
                    it.data?.let {
                        mAdapter.setNewData(it)
                        if (it.isEmpty()) {
                            mAdapter.setEmptyView(rvList.emptyListView())
                        }
                    }

                }
            }
            // The refresh header is closed on both success and failure.
            smartRefreshLayout.finishRefresh()
        })

        mStorageViewModel.loadMoreInStorageListResult.observe(this, Observer {
            logg("loadMoreInStorageListResult: $it")
            verifyLogin(it.code)
            when {
                it.code != 0 -> {
                    // Undoes the increment made in onLoadMore, so a retry asks for the same page
                    // again.
                    page--
                }
                else -> {
                    it.data?.let {
                        mAdapter.addData(it)
                    }

                }
            }
            // The footer is closed on both branches, so further load-more attempts stay possible.
            smartRefreshLayout.finishLoadMore()
        })

        // Result of addPackage. The loading dialog opened there is closed here on both success and
        // failure.
        mPackageViewModel.addPackageContentResult.observe(this, Observer {
            verifyLogin(it.code)
            if(it.code==0) {
                toast("添加套餐成功!")
                // Posts an empty value on the "refresh_package_list" channel so that observers of
                // that channel can reload the package list before this screen closes.
                LiveDataBus.get().with("refresh_package_list").value = ""
                finish()
            }else{
                toast(it.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })
    }

    override fun initData() {
        // The type tree is requested only inside isLogin.
        isLogin {
            mStorageViewModel.getTypeList()
        }
    }

    /**
     * Type tree for the picker. It starts empty, is replaced on load, and if it is null,
     * selectType opens nothing.
     */
    var firstTypeList: List<MaterialFirstTypeData>? = ArrayList()
    /**
     * Negative positions mean a level was cleared. The three when blocks run in order and each
     * clears the levels below it. For example, (2, -1, -1) shows type 2 in red and sets
     * first_class to its id, then resets the second and third labels and removes second_class and
     * type_id.
     */
    private fun selectType() {
        firstTypeList?.let { typeList ->
            ButtomSingleTypeDialog()
                .setOutCancelable(true).setListData(typeList)
                .setOnSelectTypeListener(object : ButtomSingleTypeDialog.OnSelectTypeListener {
                    override fun onselect(position1: Int, position2: Int, position3: Int) {
                        logg("position1: $position1 position2: $position2 position3: $position3")
                        when {
                            // Clearing the first level also resets the second and third levels and
                            // removes all three filter keys.
                            position1 < 0 -> {
                                tvType1.text = "(一级分类)"
                                tvType1.setTextColor(resources.getColor(R.color.color_50))

                                tvType2.text = "(二级分类)"
                                tvType2.setTextColor(resources.getColor(R.color.color_50))

                                tvType3.text = "(型号)"
                                tvType3.setTextColor(resources.getColor(R.color.color_50));

                                paramMap.remove("first_class")
                                paramMap.remove("second_class")
                                paramMap.remove("type_id")
                            }
                            else -> {
                                firstTypeList?.let {
                                    tvType1.text = it[position1].class_name
                                    tvType1.setTextColor(resources.getColor(R.color.colorRed))

                                    paramMap.put("first_class",it[position1].id.toString())
                                }
                            }
                        }
                        when {
                            position2 < 0 -> {
                                tvType2.text = "(二级分类)"
                                tvType2.setTextColor(resources.getColor(R.color.color_50))

                                tvType3.text = "(型号)"
                                tvType3.setTextColor(resources.getColor(R.color.color_50));

                                paramMap.remove("second_class")
                                paramMap.remove("type_id")
                            }
                            else -> {
                                // The second-level list is looked up under the chosen first-level
                                // entry, so position2 is read only after position1 is
                                // non-negative.
                                firstTypeList?.get(position1)?.second_class?.let {
                                    tvType2.text = it[position2].class_name
                                    tvType2.setTextColor(resources.getColor(R.color.colorRed))

                                    paramMap.put("second_class",it[position2].id.toString())
                                }
                            }
                        }
                        when {
                            position3 < 0 -> {
                                tvType3.text = "(型号)"
                                tvType3.setTextColor(resources.getColor(R.color.color_50));

                                paramMap.remove("type_id")
                            }
                            else -> {
                                // The model label combines materiel_name and type_name, and its id
                                // becomes the type_id filter.
                                firstTypeList?.get(position1)?.second_class!![position2]?.type_info?.let {
                                    tvType3.text = "${it[position3].materiel_name}/${it[position3].type_name}"
                                    tvType3.setTextColor(resources.getColor(R.color.colorRed))

                                    paramMap.put("type_id",it[position3].id.toString())
                                }
                            }
                        }
                        // Every selection, including a cleared one, reloads the list from page 0
                        // with the updated filters.
                        search()
                    }

                    override fun onCancel() {

                    }
                }).show(this@PackageAddActivity)
        }
    }

    /**
     * Shared filter map for both refresh and load-more. It may hold first_class, second_class,
     * type_id and materiel_name, so later pages always use the same filters as the first page.
     */
    private var paramMap: HashMap<String, String> = HashMap()
    private fun search() {
        val key = edtSearch.getText().toString().trim()
        when {
            // A blank or whitespace-only search removes the name filter instead of sending an
            // empty value.
            textIsEmpty(key) -> paramMap.remove("materiel_name")
            else -> paramMap.put("materiel_name", key)
        }
        // The reload goes through autoRefresh, so the refresh header shows and the same onRefresh
        // path runs.
        smartRefreshLayout.autoRefresh();
    }

    private fun refreshInStorageListData() {
        // Always asks for page 0 with the refresh flag set; the observer then replaces the adapter
        // data.
        mStorageViewModel.getInStorageListData(paramMap, 0, true)
    }

    private fun loadMoreInStorageListData() {
        // Asks for the current page with the refresh flag cleared; the observer appends the rows.
        mStorageViewModel.getInStorageListData(paramMap, page, false)
    }

    /**
     * Asks for a quantity for one stock row and merges it into packagePrimaryList by id. The
     * dialog stays open when the input is rejected.
     */
    private fun addPackagePrimary(data: InStorageListData) {
        mContext!!.let { mContext ->
            val dialog = CommonDialog(mContext)
                .setLayoutView(R.layout.dialog_package_primary_add)
                .setCancelable_(true)
                .showDialog()
            val typeInfo = dialog.findViewById<TextView>(R.id.tvTypeInfo)
            val edtNum = dialog.findViewById<EditText>(R.id.edtNum)
            val btnAdd = dialog.findViewById<Button>(R.id.btnAdd)
            typeInfo.text = "${data.materiel_name}/${data.type_name}"

            btnAdd.onClick {
                val text = edtNum.text.toString()
                // Rejects empty input and any text that starts with "0", so "0" and "05" both show
                // the prompt toast.
                if(!textIsEmpty(text) && !text.startsWith("0")) {
                    val num = Integer.parseInt(text)
                    var isExist = false
                    // When an item with the same id is already in the list, its quantity is
                    // replaced rather than added to; this applies to every match.
                    for (p in packagePrimaryList) {
                        if (data.id == p.id) {
                            p.num = num
                            isExist = true
                        }
                    }
                    // New items are built from the stock row's fields, with the entered quantity.
                    if (!isExist) {
                        packagePrimaryList.add(
                            PackageDetail(
                                data.first_classs_name,
                                data.id,
                                data.materiel_name,
                                num,
                                data.second_classs_name,
                                data.storage_name,
                                data.storage_num,
                                data.type_name
                            )
                        )
                    }
                    dialog.dismiss()
                }else{
                    toast("请输入要添加至套餐的数量")
                }
            }
        }
    }

    /**
     * Shows packagePrimaryList in a bottom dialog two thirds of the screen high, lets the user
     * delete rows or edit their quantities, and submits from there.
     */
    private fun watchPackagePrimary() {
        mContext!!.let { mContext ->
            val dialog = BottomDialog(mContext)
                .setLayoutId(R.layout.dialog_watch_package)
                .setDialogHeight(ScreenUtil.getScreenHeight(this) * 2 / 3)
                .setCancelable_(true)
                .showDialog()
            val title = dialog.getView(R.id.dialog_title_tv) as TextView
            val rvList = dialog.getView(R.id.dialog_rv) as RecyclerView
            val addPackageBtn = dialog.getView(R.id.tvAdd) as TextView

            package_data?.let {
                title.text = it.package_name
            }

            rvList.layoutManager = LinearLayoutManager(mContext)
            rvList.adapter = mPackagePrimaryDetailAdapter
            // The adapter gets the activity's list, and the delete and edit handlers below change
            // that list by position.
            mPackagePrimaryDetailAdapter.setNewData(packagePrimaryList)
            mPackagePrimaryDetailAdapter.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.btnDelete -> {
                        // The row is removed from the working list, and the whole adapter is then
                        // redrawn.
                        packagePrimaryList.removeAt(position)
                        mPackagePrimaryDetailAdapter?.notifyDataSetChanged()
                    }
                    // The button switches between edit and confirm. Confirming disables the field
                    // and stores its number, and pressing edit enables the field again.
                    R.id.tvNumEdt -> {
                        val bt = view as TextView
                        val edtNum = adapter.getViewByPosition(rvList, position, R.id.edtNum) as EditText
                        when {
                            edtNum.isEnabled -> {
                                edtNum.isEnabled = false
                                bt.setBackgroundColor(resources.getColor(R.color.colorGrayLine))
                                bt.text = "编辑"
                                val text = edtNum.text.toString()
                                // Empty input or input starting with "0" is stored as 0; the row
                                // stays in the list with that quantity.
                                if(textIsEmpty(text) || text.startsWith("0")){
                                    packagePrimaryList.get(position).num = 0
                                }else {
                                    packagePrimaryList.get(position).num = Integer.parseInt(text)
                                }
                            }
                            else -> {
                                edtNum.isEnabled = true
                                bt.setBackgroundColor(resources.getColor(R.color.colorStyle))
                                bt.text = "确定"
                            }
                        }

                    }
                }
            }

            // Submits and closes the dialog at once; the result arrives through
            // addPackageContentResult.
            addPackageBtn.onClick {
                addPackage()
                dialog.dismiss()
            }
        }
    }

    /**
     * Turns each local item into a PackageContent with its id and quantity, serialises the list
     * with Gson, and sends it for package_data's id.
     */
    private fun addPackage() {
        logg("套餐: $packagePrimaryList")
        // This dialog is closed by the addPackageContentResult observer.
        LoadingDialogHelper.showLoadingDialog(mContext,"提交中...")
        val lists: MutableList<PackageContent> = ArrayList()
        for(p in packagePrimaryList){
            lists.add(PackageContent(p.id, p.num))
        }
        logg("list: ${Gson().toJson(lists)}")
        // The request is sent only when package_data is present.
        package_data?.let {
            mPackageViewModel.addPackageContent(it.id,Gson().toJson(lists))
        }
    }
}
