/*
 * Declares the server's POST endpoints as a Retrofit interface. Each method returns an unexecuted
 * Call, and nothing is sent until the caller runs execute or enqueue. Paths are relative, so they
 * resolve against the base URL of the Retrofit instance that creates the interface. When that
 * instance is ApiClient.client, its Gson converter decodes each response body into the model type
 * named in the Call. Apart from the factory list and the four calls keyed by phone_no, every
 * request sends user_id and uid first. All values travel as strings, so callers format numbers,
 * dates and flags themselves.
 */
package com.belnotro.factory.api

import com.belnotro.factory.model.AttendanceList
import com.belnotro.factory.model.BankList
import com.belnotro.factory.model.Dealer
import com.belnotro.factory.model.DistributeList
import com.belnotro.factory.model.Factory
import com.belnotro.factory.model.GiftList
import com.belnotro.factory.model.HomeModel
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.model.Login
import com.belnotro.factory.model.Order
import com.belnotro.factory.model.OrderDetails
import com.belnotro.factory.model.PaymentList
import com.belnotro.factory.model.Product
import com.belnotro.factory.model.StaffList
import com.belnotro.factory.model.TransportDetails
import com.belnotro.factory.model.TransportList
import com.belnotro.factory.model.TransportOrder
import com.belnotro.factory.model.TransportOrderList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface Api {
    @POST("factory.php")
    fun getFactoryList(): Call<Factory>

    /**
     * Sends name, phone_no, position and factory_id with no user_id or uid. It returns
     * InsertModel, unlike the other three phone_no calls, which return Login.
     */
    @FormUrlEncoded
    @POST("register_factory.php")
    fun register(
        @Field("name") name: String,
        @Field("phone_no") phone_no: String,
        @Field("position") position: String,
        @Field("factory_id") factory_id: String
    ): Call<InsertModel>

    /**
     * otpVerify, resendOTP and getLogin share the phone_no key and the Login response type. Only
     * this call also sends otp, and because it is a String, a code such as "0042" keeps its
     * leading zeros.
     */
    @FormUrlEncoded
    @POST("factory_varify.php")
    fun otpVerify(
        @Field("phone_no") phone_no: String,
        @Field("otp") otp: String
    ): Call<Login>

    @FormUrlEncoded
    @POST("factory_resend_otp.php")
    fun resendOTP(
        @Field("phone_no") phone_no: String
    ): Call<Login>

    @FormUrlEncoded
    @POST("login_factory.php")
    fun getLogin(
        @Field("phone_no") phone_no: String
    ): Call<Login>

    /**
     * Takes only the user_id and uid pair that every later call repeats, and sends no factory_id.
     */
    @FormUrlEncoded
    @POST("home_factory.php")
    fun home(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
    ): Call<HomeModel>

    /**
     * Every list call that takes search sends it even when it is empty. Retrofit skips a field
     * only when its value is null, and these parameters are non-null Strings, so an empty search
     * reaches the server as an empty search= field.
     */
    @FormUrlEncoded
    @POST("factory_order_list.php")
    fun getOrderList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("factory_id") factory_id: String,
        @Field("search") search: String,
    ): Call<Order>

    @Multipart
    @POST("factory_edit_profile.php")
    fun updateProfile(
        @Part("uid") uid: RequestBody,
        @Part("user_id") user_id: RequestBody,
        @Part("name") name: RequestBody,
        @Part("position") position: RequestBody,
        @Part image: MultipartBody.Part
    ): Call<InsertModel>

    /**
     * Uses the user_id, uid, factory_id, search shape shared by the order, distribute, payment,
     * staff and transport list calls.
     */
    @FormUrlEncoded
    @POST("factory_gift_list.php")
    fun getGift(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("factory_id") factory_id: String,
        @Field("search") search: String
    ): Call<GiftList>

    /**
     * quantity and min_quantity go as text, and the interface checks neither. A value of "10" or
     * "-1" is sent exactly as written.
     */
    @FormUrlEncoded
    @POST("factory_add_gift.php")
    fun addGift(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("name") name: String,
        @Field("quantity") quantity: String,
        @Field("min_quantity") min_quantity: String,
        @Field("factory_id") factory_id: String,
    ): Call<InsertModel>

    /**
     * Edits name and min_quantity by gift_id but sends no quantity. Among these calls, addStock is
     * the only one that sends a quantity for an existing gift_id.
     */
    @FormUrlEncoded
    @POST("factory_edit_gift.php")
    fun updateGift(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("gift_id") gift_id: String,
        @Field("name") name: String,
        @Field("min_quantity") min_quantity: String
    ): Call<InsertModel>

    /**
     * The Kotlin parameter is named id, but the wire key comes from the annotation. It is gift_id,
     * the same key that updateGift and addStock use.
     */
    @FormUrlEncoded
    @POST("factory_delete_gift.php")
    fun deleteGift(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("gift_id") id: String
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("factory_add_stock.php")
    fun addStock(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("gift_id") gift_id: String,
        @Field("quantity") quantity: String
    ): Call<InsertModel>


    @FormUrlEncoded
    @POST("factory_gift_distribute_list.php")
    fun getDistribute(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("factory_id") factory_id: String,
        @Field("search") search: String,
    ): Call<DistributeList>


    /**
     * d_date is a plain string, so the caller decides its format, and nothing here checks it.
     */
    @FormUrlEncoded
    @POST("factory_gift_distribute.php")
    fun addDistribute(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("name") name: String,
        @Field("quantity") quantity: String,
        @Field("gift_id") gift_id: String,
        @Field("d_date") d_date: String,
        @Field("remark") remark: String,
    ): Call<InsertModel>

    /**
     * Carries every field of addDistribute plus distribute_id. An edit therefore resends the whole
     * record, unchanged values included.
     */
    @FormUrlEncoded
    @POST("factory_edit_distribute.php")
    fun updateDistribute(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("distribute_id") distribute_id: String,
        @Field("name") name: String,
        @Field("quantity") quantity: String,
        @Field("gift_id") gift_id: String,
        @Field("d_date") d_date: String,
        @Field("remark") remark: String,
    ): Call<InsertModel>

    /**
     * Like every delete call here, this identifies the record by its own id key alone, with no
     * factory_id.
     */
    @FormUrlEncoded
    @POST("factory_delete_distribute.php")
    fun deleteDistribute(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("distribute_id") distribute_id: String,
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("factory_payment_list.php")
    fun getPaymentList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("factory_id") factory_id: String,
        @Field("search") search: String
    ): Call<PaymentList>

    /**
     * getDealerList and getBankList take only user_id and uid, with no factory_id or search.
     */
    @FormUrlEncoded
    @POST("factory_dealer_list.php")
    fun getDealerList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<Dealer>

    @FormUrlEncoded
    @POST("bank_list.php")
    fun getBankList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<BankList>

    /**
     * All eleven parameters are required non-null strings. A value that does not apply to the
     * chosen payment_type, such as cheque_no, must still be passed. If passed as an empty string,
     * it is sent as an empty field.
     */
    @FormUrlEncoded
    @POST("factory_add_payment.php")
    fun addPayment(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("amount") amount: String,
        @Field("dealer_id") dealer_id: String,
        @Field("payment_type") payment_type: String,
        @Field("bank_id") bank_id: String,
        @Field("from_bank") from_bank: String,
        @Field("cheque_no") cheque_no: String,
        @Field("payment_date") payment_date: String,
        @Field("remark") remark: String,
        @Field("factory_id") factory_id: String
    ): Call<InsertModel>

    /**
     * Identical to addPayment plus payment_id. When a payment field is added, keep the two
     * parameter lists aligned.
     */
    @FormUrlEncoded
    @POST("factory_edit_payment.php")
    fun updatePayment(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("payment_id") payment_id: String,
        @Field("amount") amount: String,
        @Field("dealer_id") dealer_id: String,
        @Field("payment_type") payment_type: String,
        @Field("bank_id") bank_id: String,
        @Field("from_bank") from_bank: String,
        @Field("cheque_no") cheque_no: String,
        @Field("payment_date") payment_date: String,
        @Field("remark") remark: String,
        @Field("factory_id") factory_id: String
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("factory_delete_payment.php")
    fun deletePayment(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("payment_id") payment_id: String,
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("factory_staff_list.php")
    fun getStaffList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("factory_id") factory_id: String,
        @Field("search") search: String
    ): Call<StaffList>

    /**
     * is_active travels as a string, so the caller picks its encoding. updateStaff also sends
     * is_active but drops factory_id in favour of staff_id.
     */
    @FormUrlEncoded
    @POST("factory_add_staff.php")
    fun addStaff(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("name") name: String,
        @Field("factory_id") factory_id: String,
        @Field("is_active") is_active: String,
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("factory_edit_staff.php")
    fun updateStaff(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("staff_id") staff_id: String,
        @Field("name") name: String,
        @Field("is_active") is_active: String,
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("factory_delete_staff.php")
    fun deleteStaff(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("staff_id") staff_id: String,
    ): Call<InsertModel>

    /**
     * Lists attendance for one a_date. addAttendance below sends no date, only a single attendance
     * string, so any per-staff data must be packed into that one string by the caller.
     */
    @FormUrlEncoded
    @POST("factory_attendance_list.php")
    fun getAttendanceList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("a_date") a_date: String,
        @Field("factory_id") factory_id: String,
    ): Call<AttendanceList>

    @FormUrlEncoded
    @POST("factory_attendance.php")
    fun addAttendance(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("factory_id") factory_id: String,
        @Field("attendance") attendance: String,
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("factory_order_detail_v2.php")
    fun getOrderDetails(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("order_id") order_id: String
    ): Call<OrderDetails>

    @FormUrlEncoded
    @POST("product_list.php")
    fun getProductList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
    ): Call<Product>

    /**
     * Sends plant_id together with order_id and status. status is free text here, so which values
     * are accepted is decided outside this interface.
     */
    @FormUrlEncoded
    @POST("factory_order_status_v2.php")
    fun changeOrderStatus(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("order_id") order_id: String,
        @Field("plant_id") plant_id: String,
        @Field("status") status: String,
    ): Call<InsertModel>

    /**
     * Updates one product's rate within one order, keyed by both order_id and product_id. rate is
     * text, so the caller controls decimal formatting.
     */
    @FormUrlEncoded
    @POST("factory_rate_update.php")
    fun updateProductRate(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("order_id") order_id: String,
        @Field("product_id") product_id: String,
        @Field("rate") rate: String,
    ): Call<InsertModel>

    /**
     * Takes factory_id but no search, unlike the similarly named getOrderTransportList at the end.
     */
    @FormUrlEncoded
    @POST("factory_order_place_list.php")
    fun getTransportOrderList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("factory_id") factory_id: String,
    ): Call<TransportOrder>

    /**
     * Creates a transport from driver and truck details for a factory. deleteTransport removes it
     * again by transport_id.
     */
    @FormUrlEncoded
    @POST("add_transport.php")
    fun addTransport(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("driver_name") driver_name: String,
        @Field("driver_number") driver_number: String,
        @Field("truck_no") truck_no: String,
        @Field("factory_id") factory_id: String,
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("transport_list.php")
    fun getTransportList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("factory_id") factory_id: String,
        @Field("search") search: String,
    ): Call<TransportList>

    @FormUrlEncoded
    @POST("delete_transport.php")
    fun deleteTransport(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("transport_id") transport_id: String,
    ): Call<InsertModel>


    /**
     * Needs both transport_id and transport_ref_id, the same pair that updateTransportOrderDetail
     * sends along with its order string.
     */
    @FormUrlEncoded
    @POST("transport_detail.php")
    fun getTransportDetails(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("transport_id") transport_id: String,
        @Field("transport_ref_id") transport_ref_id: String,
    ): Call<TransportDetails>


    /**
     * order is a single string field, so whatever order data it carries must be serialized into
     * one value by the caller. This call is keyed by transport_id and factory_id, while the edit
     * call uses transport_id with transport_ref_id.
     */
    @FormUrlEncoded
    @POST("factory_add_order_v2.php")
    fun addTransportDetail(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("transport_id") transport_id: String,
        @Field("factory_id") factory_id: String,
        @Field("order") order: String,
    ): Call<InsertModel>

    /**
     * Removes one entry by trans_order_id, a key that no other call here sends.
     */
    @FormUrlEncoded
    @POST("factory_order_detail_delete.php")
    fun deleteTransportOrder(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("trans_order_id") trans_order_id: String,
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("factory_edit_order.php")
    fun updateTransportOrderDetail(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("transport_id") transport_id: String,
        @Field("transport_ref_id") transport_ref_id: String,
        @Field("order") order: String,
    ): Call<InsertModel>

    /**
     * Returns TransportOrderList, a different model from the TransportOrder returned by
     * getTransportOrderList despite the similar names.
     */
    @FormUrlEncoded
    @POST("factory_transport_order_list.php")
    fun getOrderTransportList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("factory_id") factory_id: String,
        @Field("search") search: String,
    ): Call<TransportOrderList>
}
