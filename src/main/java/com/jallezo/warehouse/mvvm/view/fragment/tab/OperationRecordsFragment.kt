/*
 * Shows a paged list of operation records, filtered by a start and end date, where each row can be
 * undone. onCreate reads the type argument. initView sets up the list and today's date bounds in
 * params. initListener wires refresh, load-more, the date pickers and the undo buttons. initData
 * starts an automatic refresh. Requests go through the view model, and the observers in
 * dataCallback feed each response to loadListData, which updates the adapter and returns the new
 * page. The fields params, page and isRefresh are shared between the request side and the response
 * side.
 */
package com.jallezo.warehouse.mvvm.view.fragment.tab

import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.loadListData
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.mvvm.model.CommonHistoryLogData
import com.jallezo.warehouse.mvvm.model.PackageHistoryLogData
import com.jallezo.warehouse.mvvm.view.adapter.OperationRecordsAdapter
import com.jallezo.warehouse.mvvm.view_model.CommonViewModel
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import com.lorrotor.lib_network.data.ApiResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_operation_records.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class OperationRecordsFragment : BaseFragment() {


    companion object {
        /**
         * Type 2 loads package logs. Any other value loads location and item logs.
         */
        fun newInstance(type: Int) = OperationRecordsFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
            }
        }
    }


    override val getLayoutId: Int = R.layout.fragment_operation_records

    /**
     * Scoped to this fragment, so its LiveData results survive while the fragment's view model
     * does and are observed in dataCallback.
     */
    private val mViewModel by lazy { ViewModelProviders.of(this).get(CommonViewModel::class.java) }

    private val mAdapter by lazy { OperationRecordsAdapter(ArrayList()) }

    /**
     * Query filters sent with every list request: type, start_time and end_time. A date key is
     * removed when its picker is cancelled, so that bound is not sent at all.
     */
    private val params = HashMap<String, String>()


    /**
     * Replaced by the return value of loadListData after each list response; load-more asks for
     * page + 1, refresh always asks for 0.
     */
    private var page = 0
    /**
     * Set by the refresh listener before each request and read when the response arrives, so the
     * response is handled as a refresh or an append depending on the latest gesture.
     */
    private var isRefresh = true
    private var type = -1


    override fun initView() {

        //初始化RecyclerView
        val gridLayoutManager = GridLayoutManager(getMContext(), 1)
        // With a span count of 1 and every item taking 1 span, each record fills its own row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }
        rvList.layoutManager = gridLayoutManager
        rvList.adapter = mAdapter
        rvList.addItemDecoration(DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL))


        //设置默认时间
        params["type"] = type.toString()
        // Start and end are set to the same formatted string, so the first query is bounded by the
        // current day on both sides.
        SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))?.let {
            params["start_time"] = it
            tvStartTime.text = it
            tvStartTime.setTextColor(getMContext()!!.resources.getColor(R.color.colorBlack))
            params["end_time"] = it
            tvEndTime.text = it
            tvEndTime.setTextColor(getMContext()!!.resources.getColor(R.color.colorBlack))
        }
    }

    override fun initListener() {

        //初始化刷新控件
        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRefresh = true
                refreshData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefresh = false
                loadMoreData()
            }
        })


        //选择开始时间
        tvStartTime.onClick { selectTime(1) }

        //选择结束时间
        tvEndTime.onClick { selectTime(2) }


        //设置Item点击事件
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // The casts assume the adapter holds the class that matches the button's layout,
                // which follows from type choosing which list is loaded.
                R.id.btnUndoCommon -> {
                    val data: CommonHistoryLogData = mAdapter.data[position] as CommonHistoryLogData
                    cancelOprate(data.id)
                }
                R.id.btnUndoPackage -> {
                    val data: PackageHistoryLogData = mAdapter.data[position] as PackageHistoryLogData
                    cancelOprate(data.id)
                }
            }
        }
    }


    override fun dataCallback() {

        //获取操作列表数据回调
        mViewModel.commonHistoryLogResult.observe(this, Observer<ApiResponse<List<CommonHistoryLogData>>> {
            logg("commonHistoryLogResult: $it")
            verifyLogin(it.code)

            // loadListData receives the current page and isRefresh and returns the page to keep;
            // both observers write into the same adapter and page.
            page = loadListData(smartRefresh, rvList, mAdapter, it, isRefresh, page)
        })


        //获取操作列表数据回调
        mViewModel.packageHistoryLogResult.observe(this, Observer<ApiResponse<List<PackageHistoryLogData>>> {
            logg("packageHistoryLogResult: $it")
            verifyLogin(it.code)

            page = loadListData(smartRefresh, rvList, mAdapter, it, isRefresh, page)

        })

        //操作回调
        mViewModel.cancelOprateResult.observe(this, Observer<ApiResponse<Any>> {

            logg("cancelOprateResult: $it")
            verifyLogin(it.code)

            // Code 0 counts as success, and autoRefresh reloads from page 0 so the undone record's
            // state is fetched again.
            if (it.code == 0) {
                toast("撤销成功!")
                //刷新列表
                smartRefresh.autoRefresh()

            } else {
                toast(it.msg)
            }
            // Runs on both branches, closing the dialog opened in cancelOprate.
            LoadingDialogHelper.dissmissLoadingDialog()

        })

    }


    override fun initData() {

        // Goes through the refresh layout, so the first load takes the same onRefresh path as a
        // pull, with isRefresh set to true.
        smartRefresh.autoRefresh()
    }


    /**
     * 刷新数据
     */
    private fun refreshData() {
        if (type == 2) {//获取托盘操作记录
            // A refresh always requests page 0 with the current filters.
            mViewModel.getPackageLogsListData(params, 0)
        } else {//获取库位,物品操作记录
            mViewModel.getCommonLogsListData(params, 0)
        }
    }

    /**
     * 加载更多数据
     */
    private fun loadMoreData() {
        if (type == 2) {//获取托盘操作记录
            // For example, after page 2 has loaded, load-more asks for page 3 with the same
            // params.
            mViewModel.getPackageLogsListData(params, page + 1)
        } else {//获取库位,物品操作记录
            mViewModel.getCommonLogsListData(params, page + 1)
        }
    }

    /**
     * 选择时间
     */
    private fun selectTime(timeType: Int) {

        //TimePickerBuilder构造器属性设置
        val timePickerBuilder = TimePickerBuilder(getMContext(), OnTimeSelectListener { date, v ->

            val format = SimpleDateFormat("yyyy-MM-dd").format(date)
            // timeType 1 edits the start bound; any other value edits the end bound.
            if (timeType == 1) {
                params["start_time"] = format
                tvStartTime.text = format
                tvStartTime.setTextColor(getMContext()!!.resources.getColor(R.color.colorBlack))
            } else {
                params["end_time"] = format
                tvEndTime.text = format
                tvEndTime.setTextColor(getMContext()!!.resources.getColor(R.color.colorBlack))
            }
            //自动刷新
            smartRefresh.autoRefresh()

        }).addOnCancelClickListener {

            if (timeType == 1) {
                // Cancelling clears this bound from the query, restores the grey placeholder text
                // and reloads.
                params.remove("start_time")
                tvStartTime.text = "请选择开始时间"
                tvStartTime.setTextColor(getMContext()!!.resources.getColor(R.color.colorGray_d4))
            } else {
                params.remove("end_time")
                tvEndTime.text = "请选择结束时间"
                tvEndTime.setTextColor(getMContext()!!.resources.getColor(R.color.colorGray_d4))
            }
            //自动刷新
            smartRefresh.autoRefresh()
        }.setType(booleanArrayOf(true, true, true, false, false, false))//设置显示效果--年月日

        val decorView = activity?.window?.decorView

        //设置 root 并显示
        timePickerBuilder.setDecorView(decorView?.findViewById(android.R.id.content) as ViewGroup?)
            .build()
            .show()
    }


    //--------------------------------请求接口------------------------------

    /**
     * 撤销操作
     * @param logId 记录ID
     */
    private fun cancelOprate(logId: Int) {
        // The dialog stays up until the cancelOprateResult observer dismisses it.
        LoadingDialogHelper.showLoadingDialog(getMContext(), "撤销中...")
        mViewModel.cancelOprate(logId)
    }


    //---------------------------系统自带---------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read here, before initView runs, because params["type"] and the choice
        // between package and common logs both depend on type. With no arguments, type stays -1 and
        // the common-log path is used.
        arguments?.let {
            type = it.getInt("type")
        }
    }


}
