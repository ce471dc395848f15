/*
 * Declares the Retrofit endpoint interface for the exhibitor and visitor screens, plus a factory
 * that builds a ready-to-use implementation. Each endpoint maps to one relative path. It is either
 * a GET with no parameters or a form-encoded POST whose arguments become the named form fields.
 * Each returns a Call whose JSON body Gson turns into a model class. create() builds an OkHttp
 * client with 30-second read and write timeouts and adds body logging when Constant.isDebug is
 * set. When a user id is given, it also stamps USER_ID and ACCESS_TOKEN headers on every request.
 * Callers get an instance only through create() and then run the returned Calls themselves.
 */
package `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface

import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.AnnouncementListModel
import `in`.lastlocal.marriagemantra.models.ExhibitorBookingDetailsModel
import `in`.lastlocal.marriagemantra.models.ExhibitorLoginModel
import `in`.lastlocal.marriagemantra.models.ExhibitorMyProfileModel
import `in`.lastlocal.marriagemantra.models.ExhibitorOtpResendModel
import `in`.lastlocal.marriagemantra.models.MasterProductTypeModel
import `in`.lastlocal.marriagemantra.models.MessageModel
import `in`.lastlocal.marriagemantra.models.VisitorLoginModel
import `in`.lastlocal.marriagemantra.models.VisitorShowsDetailModel
import `in`.lastlocal.marriagemantra.models.VisitorShowsModel

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Every endpoint returns retrofit2.Call, so the RxJava2 adapter registered in create() is not used
 * by these methods. They are served by Retrofit's built-in Call handling.
 */
interface WebServices {

    /**MASTER PRODUCT TYPE**/
    @GET("user/master_product_type")
    fun masterProductType(): Call<MasterProductTypeModel>

    /**Exhibitor Login**/
    @FormUrlEncoded
    @POST("user/exhibitor_login")
    fun exhibitorLogin(
        @Field("email_id") username: String,
        @Field("password") password: String,
        @Field("device_id") device_id: String,
        @Field("device_type") device_type: String
    ): Call<ExhibitorLoginModel>

    /**Exhibitor Signup**/
    @FormUrlEncoded
    @POST("user/exhibitor_signup")
    fun exhibitorSignup(
        @Field("full_name") full_name: String,
        @Field("company_name") company_name: String,
        @Field("gst_no") gst_no: String,
        @Field("address") address: String,
        @Field("product_category_id") product_category_id: String,
        @Field("email_id") email_id: String,
        @Field("mobile_no") mobile_no: String,
        @Field("facebook_handle_name") facebook_handle_name: String,
        @Field("instagram_handle_name") instagram_handle_name: String,
        @Field("password") password: String,
        @Field("device_id") device_id: String,
        @Field("device_type") device_type: String
    ): Call<ExhibitorLoginModel>

    /**Exhibitor Otp Resend**/
    @FormUrlEncoded
    @POST("user/exhibitor_otp_resend")
    fun exhibitorOtpResend(
        @Field("mobile_no") mobile_no: String
    ): Call<ExhibitorOtpResendModel>

    /**Exhibitor Otp Confirm**/
    @FormUrlEncoded
    @POST("user/exhibitor_otp_confirm")
    fun exhibitorOtpConfirm(
        @Field("otp") otp: CharSequence
    ): Call<ExhibitorOtpResendModel>

    /**Exhibitor Enquire Now**/
    @FormUrlEncoded
    @POST("exhibitor/enquire_now")
    fun exhibitorEnquireNow(
        @Field("show_id") show_id: String,
        @Field("stall_no") stall_no: CharSequence,
        @Field("stall_size") stall_size: CharSequence
    ): Call<MessageModel>

    /**Exhibitor Booking Details**/
    @FormUrlEncoded
    @POST("exhibitor/booking_details")
    fun exhibitorBookingDetails(
        @Field("stall_booking_id") stall_booking_id: String
    ): Call<ExhibitorBookingDetailsModel>

    /**Exhibitor Booking Details Update**/
    @FormUrlEncoded
    @POST("exhibitor/booking_details_update")
    fun exhibitorBookingDetailsUpdate(
        @Field("amenities") amenities: String,
        @Field("show_id") show_id: String,
        @Field("stall_booking_id") stall_booking_id: String,
        @Field("fascia_name") fascia_name: String,
        @Field("special_notes") special_notes: String
    ): Call<MessageModel>

    /**Exhibitor Shows Details**/
    @FormUrlEncoded
    @POST("exhibitor/shows_details")
    fun exhibitorShowDetail(
        @Field("show_id") show_id: String
    ): Call<VisitorShowsDetailModel>

    /**Exhibitor Shows List**/
    @FormUrlEncoded
    @POST("exhibitor/shows")
    fun exhibitorShows(
        @Field("show_id") show_id: String
    ): Call<VisitorShowsModel>

    /**Exhibitor My Profile**/
    @FormUrlEncoded
    @POST("exhibitor/my_profile")
    fun exhibitorMyProfile(
        @Field("show_id") show_id: String
    ): Call<ExhibitorMyProfileModel>

    /**Exhibitor My Profile Update**/
    @FormUrlEncoded
    @POST("exhibitor/my_profile_update")
    fun exhibitorMyProfileUpdate(
        @Field("full_name") full_name: String,
        @Field("company_name") company_name: String,
        @Field("gst_no") gst_no: String,
        @Field("address") address: String,
        @Field("facebook_handle_name") facebook_handle_name: String,
        @Field("instagram_handle_name") instagram_handle_name: String,
        @Field("pro_cate_array") pro_cate_array: String
    ): Call<MessageModel>

    /**SEND OTP BY ID**/
    @FormUrlEncoded
    @POST("user/send_otp_by_id")
    fun sendOtpById(@Field("user_id") user_id: String): Call<AnnouncementListModel>

    /**Exhibitor Change Password**/
    @FormUrlEncoded
    @POST("user/exhibitor_change_password")
    fun exhibitorChangePassword(
        @Field("confirm_new_password") confirm_new_password: String,
        @Field("new_password") new_password: String
    ): Call<MessageModel>

    /**Announcement List**/
    @GET("announcements/list")
    fun announcementsList(): Call<AnnouncementListModel>

    /**Device Update**/
    @FormUrlEncoded
    @POST("user/device_update")
    fun deviceUpdate(
        @Field("exhibitor_or_visitor") isExhibitor: String,
        @Field("device_type") device_type: String,
        @Field("device_id") device_id: String
    ): Call<AnnouncementListModel>

    /**Visitor Login**/
    @FormUrlEncoded
    @POST("user/visitor_login")
    fun visitorLogin(
        @Field("social_type_id") social_type_id: String,
        @Field("social_id") social_id: String,
        @Field("first_name") first_name: String,
        @Field("last_name") last_name: String,
        @Field("email_id") email_id: String,
        @Field("username") username: String,
        @Field("mobile_number") mobile_number: String,
        @Field("device_id") device_id: String,
        @Field("device_type") device_type: String
    ): Call<VisitorLoginModel>

    /**Visitor Shows List**/
    @FormUrlEncoded
    @POST("visitor/shows")
    fun visitorShows(
        @Field("show_id") show_id: String
    ): Call<VisitorShowsModel>

    /**Visitor Shows Details**/
    @FormUrlEncoded
    @POST("visitor/shows_details")
    fun visitorShowDetail(
        @Field("show_id") show_id: String
    ): Call<VisitorShowsDetailModel>

    /**Visitor Shows Register**/
    @FormUrlEncoded
    @POST("visitor/shows_register")
    fun visitorShowRegister(
        @Field("show_id") show_id: String
    ): Call<MessageModel>

    /**
     * Lets callers write WebServices.create(userId, token) without needing an instance of the
     * interface.
     */
    companion object {
        // Builds a new OkHttp client and Retrofit instance on every call, and captures the
        // credentials at that moment. An instance created with create("", "") sends no auth
        // headers for its whole life. After a login or a token change, a fresh instance is needed
        // for the new values to be sent.
        fun create(userId :String, accessToken :String): WebServices {
            // Reads and writes each time out after 30 seconds. The connect timeout is left at
            // OkHttp's default.
            val builder = OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
            // Request logging is switched on only when the debug flag in Constant is true.
            if (Constant.isDebug){
                val interceptor=HttpLoggingInterceptor()
                // BODY level logs request and response lines, headers and full bodies, so the form
                // fields of each POST appear in the log.
                interceptor.level=HttpLoggingInterceptor.Level.BODY
                // Application interceptors run in the order they are added. This logger runs
                // before the header interceptor below, so the request it logs does not yet carry
                // USER_ID or ACCESS_TOKEN.
                builder.addInterceptor(interceptor)
            }
            // Only userId is checked. A non-empty userId with an empty accessToken still attaches
            // the headers, with ACCESS_TOKEN sent as an empty value.
            if(userId.isNotEmpty()){
                // This lambda interceptor runs once for every request made through this client,
                // including retries that OkHttp issues through the chain.
                builder.addInterceptor {chain->
                    val request=chain.request()
                    // newBuilder copies the original request. addHeader appends rather than
                    // replaces, so a request that already had one of these headers would carry
                    // both values.
                    val newRequest=request.newBuilder()
                        .addHeader("USER_ID",userId)
                        .addHeader("ACCESS_TOKEN",accessToken)
                        .build()
                    // Passes the modified request to the rest of the chain and the network, and
                    // hands the response back unchanged.
                    val response=chain.proceed(newRequest)
                    // The last expression of the lambda is its return value, so the response is
                    // returned to the caller of the interceptor.
                    response
                }
            }
            // Gson parses each JSON body into the declared model type. Retrofit rejects a base URL
            // that does not end with a slash, so Constant.base_url must end with "/" for the
            // relative paths above to resolve.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constant.base_url)
                .client(builder.build())
                .build()

            // Returns a runtime proxy implementing WebServices. Each method call on it creates a
            // new Call that has not yet been executed.
            return retrofit.create(WebServices::class.java)
        }
    }

}
