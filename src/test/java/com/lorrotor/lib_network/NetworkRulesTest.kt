package com.lorrotor.lib_network

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.jallezo.warehouse.AppTest
import com.jallezo.warehouse.mvvm.view_model.CommonViewModel
import com.jallezo.warehouse.mvvm.view_model.repository.CommonRepository
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.utils.SP
import com.lorrotor.lib_network.common.NetConstant
import com.lorrotor.lib_network.data.ApiExcepiton
import com.lorrotor.lib_network.data.ErrorData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The app's own network code (Retrofit + CommonInterceptor + converter + BaseViewModel) against the server, and the shared loading dialog. */
class NetworkRulesTest : AppTest() {

    private fun <T> MutableLiveData<T>.after(call: () -> Unit): T {
        value = null
        call()
        idleUntil("reply") { value != null }
        return value!!
    }

    /** The stored token rides on a form POST and on an empty POST; without one the server answers 401. */
    @Test
    fun interceptorAddsTokenToFormAndEmptyPosts() {
        loginMain()
        val vm = CommonViewModel(app)
        val form = { vm.commonHistoryLogResult.after { vm.getCommonLogsListData(hashMapOf("type" to "0"), 0) } }
        val empty = { vm.getUserModuleResult.after { vm.getUserModule() } }
        assertEquals(0, form().code)
        assertTrue(empty().data!!.isNotEmpty())

        SP.getInstance(app).putValue(NetConstant.TOKEN, "")
        assertEquals(401, form().code)
        assertEquals(401, empty().code)
    }

    /** GsonResponseBodyConverter: a non-zero code is thrown as ApiExcepiton with the server's code and msg. */
    @Test
    fun converterThrowsNonZeroCode() {
        loginMain()
        val e = assertThrows(ApiExcepiton::class.java) { runBlocking { CommonRepository().cancelOprate(0) } }
        assertEquals(1 to "记录不存在", e.code to e.message)
    }

    /** launchUI hands a thrown ApiExcepiton's code and msg to the LiveData; "data": [] arrives as success with no rows. */
    @Test
    fun launchUiDeliversCodeAndMsg() {
        loginMain()
        val vm = CommonViewModel(app)
        val bad = vm.cancelOprateResult.after { vm.cancelOprate(0) }
        assertEquals(1 to "记录不存在", bad.code to bad.msg)
        assertEquals(ErrorData(1, "记录不存在"), vm.error.value)

        val none = vm.commonHistoryLogResult.after {
            vm.getCommonLogsListData(hashMapOf("type" to "0", "start_time" to "2999-01-01"), 0)
        }
        assertEquals(0, none.code)
        assertTrue(none.data!!.isEmpty())
    }

    /** LoadingDialogHelper: after a screen is gone with its loading still up, the next screen's loading shows on its own window. */
    @Test
    fun loadingShowsOnTheCurrentScreen() {
        val a = Robolectric.buildActivity(Activity::class.java).setup()
        LoadingDialogHelper.showLoadingDialog(a.get(), "a")
        a.pause().stop().destroy()
        val b = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoadingDialogHelper.showLoadingDialog(b, "b")
        assertSame(b.window.attributes.token, LoadingDialogHelper.mLoadingDailog.window!!.attributes.token)
        LoadingDialogHelper.dissmissLoadingDialog()
    }
}
