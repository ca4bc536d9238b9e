/*
 * Declares the app's HTTP endpoints for Retrofit, each returning an RxJava Observable that sends
 * its request when subscribed. Fixed paths are resolved against the Retrofit base URL, while
 * methods taking a @Url argument use the address the caller passes. Request data travels in three
 * ways: @Body objects written by the converter, form bodies from @Field or @FieldMap, and query
 * strings from @Query or @QueryMap. Retrofit rejects null keys or values in the map parameters.
 */
package com.zalvarel.net;

import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.ApplicationResp;
import com.zalvarel.net.entity.AuthBaseResponse;
import com.zalvarel.net.entity.ChangeLoginReq;
import com.zalvarel.net.entity.CodeReq;
import com.zalvarel.net.entity.CodeResp;
import com.zalvarel.net.entity.EndLiveResp;
import com.zalvarel.net.entity.ForgetPwdReq;
import com.zalvarel.net.entity.JGuangReq;
import com.zalvarel.net.entity.JiGuangResp;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.LiveListResp;
import com.zalvarel.net.entity.LoginReq;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.MessageRecordResp;
import com.zalvarel.net.entity.OnekeyLoginReq;
import com.zalvarel.net.entity.OnekeyLoginResp;
import com.zalvarel.net.entity.OrgUserResp;
import com.zalvarel.net.entity.PhoneLoginReq;
import com.zalvarel.net.entity.RegistResp;
import com.zalvarel.net.entity.RegisterJGReq;
import com.zalvarel.net.entity.RegisterReq;
import com.zalvarel.net.entity.SaveLabelResp;
import com.zalvarel.net.entity.SliderCoderResp;
import com.zalvarel.net.entity.StartLiveResp;
import com.zalvarel.net.entity.StatisticsResp;
import com.zalvarel.net.entity.TXConfigResp;
import com.zalvarel.net.entity.UserCaByChanelResp;
import com.zalvarel.net.entity.ValidateSliderResp;
import com.zalvarel.net.entity.VersionResp;
import com.zalvarel.net.entity.VideoConfigResp;
import com.zalvarel.net.entity.VideoHangUpResp;
import com.zalvarel.net.entity.VideoInviteEnterResp;
import com.zalvarel.net.entity.accessRoomResp;
import com.zalvarel.net.entity.checkDoctorApplyResp;
import com.zalvarel.net.entity.getLabelListResp;
import com.zalvarel.net.entity.getLiveRoomStatisticsResp;
import com.zalvarel.net.entity.saveUserCaReq;
import com.zalvarel.net.entity.validateCodeResp;
import com.zalvarel.net.entity.getResourceResp;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * The JGuangReq object is written into the request body by the configured converter.
     */
    @POST("notification/app/register")
    Observable<BaseResp> register(@Body JGuangReq jGuangReq);

    /**
     * Sent as a form with a single field, userName, rather than as a serialized body.
     */
    @FormUrlEncoded
    @POST("notification/app/logout")
    Observable<BaseResp> unregister(@Field("userName") String username);

    /**
     * The whole target address comes from url, and each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST
    Observable<accessRoomResp> accessRoom(@Url String url, @FieldMap Map<String, Object> json);

    /**
     * The query string is fixed in the path, so every call requests the same code and appType.
     */
    @GET("auth-manage/app/release/getNotesByCode?code=zalvaRelApp&appType=android")
    Observable<VersionResp> getVetsion();


    /**
     * Map entries become query parameters; for example, a map with key a and value 1 gives
     * checkMultiLogin?a=1.
     */
    @GET("notification/app/checkMultiLogin")
    Observable<BaseResp> checkMultiLogin(@QueryMap Map<String, Object> json);




    @POST("auth-app/auth/loginByPhone")
    Observable<LoginResp> loginByPhone(@Body PhoneLoginReq phoneLoginReq);

    /**
     * Shares its path with the header-taking overload below; this one adds no extra headers.
     */
    @POST("auth-app/auth/changeLogin")
    Observable<LoginResp> changeLogin(@Body ChangeLoginReq changeLoginReq);


    @GET("realauth/userCa/getUserCaByChanel")
    Observable<UserCaByChanelResp> getUserCaByChanel(@QueryMap Map<String, Object> json);

    @POST("realauth/userCa/saveUserCa")
    Observable<BaseResp> saveUserCa(@Body saveUserCaReq saveUserCaReq);

    @POST("realauth/ca/addRecord")
    Observable<BaseResp> addRecord(@Body saveUserCaReq saveUserCaReq);



    @GET("auth-app/auth/client/login")
    Observable<LoginResp> login(@QueryMap Map<String, Object> json);

    @POST("auth-app/auth/login")
    Observable<LoginResp> loginNew(@Body LoginReq signIn);

    /**
     * The response type is wrapped in AuthBaseResponse, unlike the other login calls here.
     */
    @POST("auth-app/auth/onekeyLogin")
    Observable<AuthBaseResponse<OnekeyLoginResp>> onekeyLogin(@Body OnekeyLoginReq onekeyLoginReq);

    /**
     * Sends the access_token and Authorization headers along with the body.
     */
    @POST("auth-app/auth/changeLogin")
    Observable<LoginResp> changeLogin(@Header("access_token") String accessToken,@Header("Authorization") String authorization,@Body ChangeLoginReq changeLoginReq);


    @FormUrlEncoded
    @POST
    Observable<ApplicationLoginResp> appLogin(@Url String url, @FieldMap Map<String, Object> json);





    @FormUrlEncoded
    @POST
    Observable<ApplicationLoginResp> createLiveRoom(@Url String url, @FieldMap Map<String, Object> json);

    @FormUrlEncoded
    @POST
    Observable<ApplicationLoginResp> updateParams(@Url String url, @FieldMap Map<String, Object> json);

    @FormUrlEncoded
    @POST
    Observable<ApplicationLoginResp> sendMessage(@Url String url, @FieldMap Map<String, Object> json);

    @GET
    Observable<LiveListResp> getLiveRoomList(@Url String url);

    @GET
    Observable<LiveDetailResp> getLiveRoom(@Url String url);

    @FormUrlEncoded
    @POST
    Observable<StartLiveResp> startLive(@Url String url, @FieldMap Map<String, Object> json);

    @FormUrlEncoded
    @POST
    Observable<EndLiveResp> updateStatus(@Url String url, @FieldMap Map<String, Object> json);

    @POST("user-center/user/manage/forgetPassword")
    Observable<BaseResp> forgetPassword(@Body ForgetPwdReq forgetPwdReq);

    @POST("user-center/send/code/phone")
    Observable<CodeResp> getCode(@Body CodeReq codeReq);

    @GET("user-center/send/code/validateCode")
    Observable<validateCodeResp> validateCode(@QueryMap Map<String, Object> map);
    @GET("auth-app/sliderCheck/validate")
    Observable<ValidateSliderResp> validate(@QueryMap Map<String, Object> map);



  /**
   * The single sourceType argument becomes one query parameter.
   */
  @GET("auth-app/sliderCheck/build")
    Observable<SliderCoderResp> getSliderCheck(@Query("sourceType") String sourceType);

    @GET("user-center/resource/manage/getResource")
    Observable<getResourceResp> getResource(@QueryMap Map<String, Object> map);



    @POST("user-center/user/manage/registerUser")
    Observable<RegistResp> registerUser(@Body RegisterReq registerReq);


    /**
     * Posts to a different path from register above and parses the reply into JiGuangResp.
     */
    @POST("mc-rest/mc/app/register")
    Observable<JiGuangResp> registerJPush1(@Body RegisterJGReq jGuangReq);

    @GET
    Observable<TXConfigResp> getAuth(@Url String url);

    @GET
    Observable<MessageRecordResp> getMessageRecord(@Url String url);

    @GET
    Observable<OrgUserResp> getOrgUsers(@Url String url);

    @FormUrlEncoded
    @POST
    Observable<VideoInviteEnterResp> videoInviteEnter(@Url String url, @FieldMap Map<String, Object> json);



    /**
     * orgId is appended to the caller's URL, so a url of video/config with orgId 12 requests
     * video/config?orgId=12.
     */
    @GET
    Observable<VideoConfigResp> getMediaAuth(@Url String url, @Query("orgId") String orgId);

    @FormUrlEncoded
    @POST
    Observable<VideoHangUpResp> videoHangUp(@Url String url, @FieldMap Map<String, Object> json);

    /**
     * Combines a caller-supplied URL with query parameters taken from the map.
     */
    @GET
    Observable<getLabelListResp> list(@Url String url,@QueryMap Map<String, Object> json);

    @FormUrlEncoded
    @POST
    Observable<SaveLabelResp> save(@Url String url, @FieldMap Map<String, Object> json);

    @FormUrlEncoded
    @POST
    Observable<SaveLabelResp> remove(@Url String url, @FieldMap Map<String, Object> json);

    /**
     * Has the same parameters as getLiveRoomStatistics1 below; the two differ only in the response
     * class.
     */
    @GET
    Observable<StatisticsResp> getLiveRoomStatistics(@Url String url, @QueryMap Map<String, Object> json);



    @GET
    Observable<getLiveRoomStatisticsResp> getLiveRoomStatistics1(@Url String url,@QueryMap Map<String, Object> json);

    @GET("auth-server/oauth/api/userDetails")
    Observable<ApplicationResp> userDetails(@QueryMap Map<String, Object> json);

    /**
     * Takes a full URL and sends the map as form fields.
     */
    @FormUrlEncoded
    @POST
    Observable<checkDoctorApplyResp> checkDoctorApply(@Url String url,@FieldMap Map<String, Object> json);

}
