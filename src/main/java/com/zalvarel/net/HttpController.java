/*
 * Wraps each ApiService request in a static method that takes an RxJava Observer, so callers never
 * subscribe to Retrofit observables themselves. Each public request method builds its Observable
 * from the shared retrofitService and passes it, with the caller's observer, to setSubscribe.
 * setSubscribe runs the request off the main thread and delivers results on the Android main
 * thread. applySchedulers offers a second path: a transformer that also maps each response through
 * getAppErrorHandler, which turns responses reporting failure into errors, and then applies an
 * HttpErrorHandler fallback.
 */
package com.zalvarel.net;

import com.zalvarel.net.entity.ApplicationLoginResp;
import com.zalvarel.net.entity.ApplicationResp;
import com.zalvarel.net.entity.AuthBaseResponse;
import com.zalvarel.net.entity.ChangeLoginReq;
import com.zalvarel.net.entity.CodeReq;
import com.zalvarel.net.entity.CodeResp;
import com.zalvarel.net.entity.EndLiveResp;
import com.zalvarel.net.entity.ExceptionHandle;
import com.zalvarel.net.entity.ForgetPwdReq;
import com.zalvarel.net.entity.HttpErrorHandler;
import com.zalvarel.net.entity.JGuangReq;
import com.zalvarel.net.entity.JiGuangResp;
import com.zalvarel.net.entity.LiveDetailResp;
import com.zalvarel.net.entity.LiveListResp;
import com.zalvarel.net.entity.LoginReq;
import com.zalvarel.net.entity.LoginResp;
import com.zalvarel.net.entity.MessageRecordResp;
import com.zalvarel.net.entity.ModuleBaseResponse;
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
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Every member is static, so callers use the methods directly on the class and no instance holds
 * state.
 */
public class HttpController {

    /**
     * Set once, when the class is first initialized, from the RetrofitManager singleton; every
     * request method reads this field at call time, so all requests go through the same
     * ApiService.
     */
    public static ApiService retrofitService = RetrofitManager.getInstance().getApiServer();

    /**
     * Sends the map to the URL the caller supplies, and the caller builds that address; many
     * live-room methods below share this URL-plus-map shape.
     */
    public static void videoHangUp(Observer<VideoHangUpResp> observer, String url, Map<String, Object> req) {
        // Like every request method here, this returns at once; the response or error arrives
        // later through the observer on the main thread.
        setSubscribe(retrofitService.videoHangUp(url, req), observer);
    }

    public static void videoInviteEnter(Observer<VideoInviteEnterResp> observer, String url, Map<String, Object> req) {
        setSubscribe(retrofitService.videoInviteEnter(url, req), observer);
    }

    /**
     * 验证码登陆
     */
    public static void loginByPhone(Observer<LoginResp> observer, PhoneLoginReq req) {
        setSubscribe(retrofitService.loginByPhone(req), observer);
    }

    /**
     * 获取验证码
     */
    public static void getCode(Observer<CodeResp> observer, CodeReq req) {
        setSubscribe(retrofitService.getCode(req), observer);
    }


    /**
     * 忘记密码
     *
     * @param req
     */
    public static void forgetPassword(Observer<BaseResp> observer, ForgetPwdReq req) {
        setSubscribe(retrofitService.forgetPassword(req), observer);
    }

    /**
     * 极光注册
     */
    public static void register(Observer<BaseResp> observer, JGuangReq req) {
        setSubscribe(retrofitService.register(req), observer);
    }

    /**
     * 获取用户登陆信息
     */
    public static void checkMultiLogin(Observer<BaseResp> observer, Map<String, Object> map) {
        setSubscribe(retrofitService.checkMultiLogin(map), observer);
    }

    /**
     * Differs from register in its request and response types: RegisterJGReq and JiGuangResp
     * instead of JGuangReq and BaseResp.
     */
    public static void registerJPush1(Observer<JiGuangResp> observer, RegisterJGReq registerJGReq) {
        setSubscribe(retrofitService.registerJPush1(registerJGReq), observer);
    }

    /**
     * 获取最新版本
     */
    public static void getVetsion(Observer<VersionResp> observer) {
        // Takes no request data; the whole request is defined by the ApiService method.
        setSubscribe(retrofitService.getVetsion(), observer);
    }

    /**
     * 验证码校验
     */
    public static void validateCode(Observer<validateCodeResp> observer, Map<String, Object> map) {
        setSubscribe(retrofitService.validateCode(map), observer);
    }

    /**
     * 获取协议资源
     */
    public static void getResource(Observer<getResourceResp> observer, @QueryMap Map<String, Object> map) {
        // Retrofit reads parameter annotations only on ApiService methods, so the @QueryMap here
        // has no effect and the ApiService declaration decides how the map is sent.
        setSubscribe(retrofitService.getResource(map), observer);
    }

    /**
     * updata注册
     */
    public static void registerUser(Observer<RegistResp> observer, RegisterReq req) {
        setSubscribe(retrofitService.registerUser(req), observer);
    }

    /**
     * 滑块注册验证
     */
    public static void validate(Observer<ValidateSliderResp> observer, Map<String, Object> map) {
        setSubscribe(retrofitService.validate(map), observer);
    }

    /**
     * 获取滑块验证码
     */
    public static void getSliderCheck(Observer<SliderCoderResp> observer) {
        // Always requests the slider challenge with the fixed value "mobile"; callers cannot
        // choose another.
        setSubscribe(retrofitService.getSliderCheck("mobile"), observer);
    }


    /**
     * 换绑手机号
     */
    public static void changeLogin(Observer<LoginResp> observer, ChangeLoginReq req) {
        setSubscribe(retrofitService.changeLogin(req), observer);
    }


    /**
     * 战士是否已认证
     */
    public static void userDetails(Observer<ApplicationResp> observer, Map<String, Object> map) {
        setSubscribe(retrofitService.userDetails(map), observer);
    }

    /**
     * 换绑手机号 获取一下
     */
    public static void changeLogin(Observer<LoginResp> observer, String accessToken, String authorization, ChangeLoginReq req) {
        // This overload hands accessToken and authorization to ApiService as separate arguments besides req; the
        // other changeLogin sends only req.
        setSubscribe(retrofitService.changeLogin(accessToken, authorization, req), observer);
    }

    /**
     * 远程接诊宿主表
     */
    public static void getOrgUsers(Observer<OrgUserResp> observer, String url) {
        // Takes only a URL and passes no request data, unlike the URL-plus-map methods around it;
        // getLiveRoomList, getAuth, getLiveRoom and getMessageRecord follow the same shape.
        setSubscribe(retrofitService.getOrgUsers(url), observer);
    }


    public static void appLogin(Observer<ApplicationLoginResp> observer, String url, Map<String, Object> json) {
        setSubscribe(retrofitService.appLogin(url, json), observer);
    }

    /**
     * createLiveRoom, sendMessage, updateParams and appLogin all use ApplicationLoginResp as their
     * response type, so their observers read the same fields.
     */
    public static void createLiveRoom(Observer<ApplicationLoginResp> observer, String url, Map<String, Object> map) {
        setSubscribe(retrofitService.createLiveRoom(url, map), observer);
    }

    public static void getLiveRoomList(Observer<LiveListResp> observer, String url) {
        setSubscribe(retrofitService.getLiveRoomList(url), observer);
    }

    public static void getAuth(Observer<TXConfigResp> observer, String url) {
        setSubscribe(retrofitService.getAuth(url), observer);
    }

    /**
     * orgId is a separate argument, so the ApiService declaration, not the caller, decides where
     * it goes in the request.
     */
    public static void getMediaAuth(Observer<VideoConfigResp> observer, String url, String orgId) {
        setSubscribe(retrofitService.getMediaAuth(url, orgId), observer);
    }

    public static void startLive(Observer<StartLiveResp> observer, String url, Map<String, Object> map) {
        setSubscribe(retrofitService.startLive(url, map), observer);
    }

    public static void getLiveRoom(Observer<LiveDetailResp> observer, String url) {
        setSubscribe(retrofitService.getLiveRoom(url), observer);
    }

    public static void sendMessage(Observer<ApplicationLoginResp> observer, String url, Map<String, Object> data) {
        setSubscribe(retrofitService.sendMessage(url, data), observer);
    }

    public static void getMessageRecord(Observer<MessageRecordResp> observer, String url) {
        setSubscribe(retrofitService.getMessageRecord(url), observer);
    }

    public static void updateParams(Observer<ApplicationLoginResp> observer, String url, Map<String, Object> data) {
        setSubscribe(retrofitService.updateParams(url, data), observer);
    }

    public static void getLiveRoomStatistics(Observer<StatisticsResp> observer, String url, Map<String, Object> data) {
        setSubscribe(retrofitService.getLiveRoomStatistics(url, data), observer);
    }

    /**
     * Differs from getLiveRoomStatistics only in the ApiService method it calls and in its
     * response type, getLiveRoomStatisticsResp instead of StatisticsResp.
     */
    public static void getLiveRoomStatistics1(Observer<getLiveRoomStatisticsResp> observer, String url, Map<String, Object> data) {
        setSubscribe(retrofitService.getLiveRoomStatistics1(url, data), observer);
    }

    public static void accessRoom(Observer<accessRoomResp> observer, String url, Map<String, Object> data) {
        setSubscribe(retrofitService.accessRoom(url, data), observer);
    }

    public static void updateStatus(Observer<EndLiveResp> observer, String url, Map<String, Object> data) {
        setSubscribe(retrofitService.updateStatus(url, data), observer);
    }

    public static void login(Observer<LoginResp> observer, Map<String, Object> data) {
        setSubscribe(retrofitService.login(data), observer);
    }

    public static void checkDoctorApply(Observer<checkDoctorApplyResp> observer, @Url String url, @FieldMap Map<String, Object> data) {
        setSubscribe(retrofitService.checkDoctorApply(url, data), observer);
    }


    public static void list(Observer<getLabelListResp> observer, @Url String url, @FieldMap Map<String, Object> data) {
        setSubscribe(retrofitService.list(url, data), observer);
    }

    /**
     * Store labels
     */
    public static void save(Observer<SaveLabelResp> observer, @Url String url, @FieldMap Map<String, Object> data) {
        setSubscribe(retrofitService.save(url, data), observer);
    }

    /**
     * Delete a label
     */
    public static void remove(Observer<SaveLabelResp> observer,@Url String url, @FieldMap Map<String, Object> data) {
        setSubscribe(retrofitService.remove(url, data), observer);
    }

    /**
     * Sends only the user name and reports through the generic BaseResp, which it shares with
     * forgetPassword, register, checkMultiLogin, saveUserCa and addRecord.
     */
    public static void unregister(Observer<BaseResp> observer, String userName) {
        setSubscribe(retrofitService.unregister(userName), observer);
    }


    /**
     * Takes a typed LoginReq, while login above takes a raw map; both report through a LoginResp
     * observer.
     */
    public static void loginNew(Observer<LoginResp> observer, LoginReq req) {
        setSubscribe(retrofitService.loginNew(req), observer);
    }

    public static void getUserCaByChanel(Observer<UserCaByChanelResp> observer, @FieldMap Map<String, Object> data) {
        setSubscribe(retrofitService.getUserCaByChanel(data), observer);
    }

    /**
     *ca  保存绑定
     */
    public static void saveUserCa(Observer<BaseResp> observer, saveUserCaReq req) {
        setSubscribe(retrofitService.saveUserCa(req), observer);
    }

    /**
     *ca  记录登录日志
     */
    public static void addRecord(Observer<BaseResp> observer, saveUserCaReq req) {
        setSubscribe(retrofitService.addRecord(req), observer);
    }
    /**
     * observable.subscribeOn(Schedulers.io())  切换到子线程执行任务
     * .subscribeOn(Schedulers.newThread())     生产一个新的子线程，也可以指定，如果为1次调用多次生效，取第1次的值
     * .observeOn(AndroidSchedulers.mainThread())  运行到主线程
     * .subscribe(observer);     订阅
     */
    private static <T> void setSubscribe(Observable<T> observable, Observer<T> observer) {
        // The subscribeOn nearest the source takes effect, so the network call runs on an io()
        // thread, and newThread only hosts the subscription step that hands off to it. observeOn
        // then moves onNext, onError and onComplete to the main thread, so observers may touch
        // views. No response check runs on this path, so a failure reported inside a response body
        // still arrives through onNext.
        observable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Returns a transformer meant for compose. When it is applied, it builds the chain, subscribes
     * the given observer itself, and also returns that chain to the caller.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers(Observer<T> observer) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Order matters here: observeOn comes before map, so the response check runs on
                // the main thread. onErrorResumeNext comes last, so it receives both transport
                // errors and the ServerException thrown by the map step.
                Observable<T> observable = upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(HttpController.<T>getAppErrorHandler())
                        .onErrorResumeNext(new HttpErrorHandler());
                // compose calls apply immediately, so this subscription starts the request as soon
                // as the transformer is composed, before compose returns.
                observable.subscribe(observer);
                return observable;
            }
        };
    }


    /**
     * 拦截code，并抛出异常
     */
    protected static <T> Function<T, T> getAppErrorHandler() {
        // Builds a pass-through function that returns each response unchanged unless it reports
        // failure; a response that is neither an AuthBaseResponse nor a ModuleBaseResponse always
        // passes.
        return new Function<T, T>() {
            @Override
            public T apply(T response) throws Exception {
                //拦截auth接口的状态码
                if (response instanceof AuthBaseResponse) {
                    AuthBaseResponse status = (AuthBaseResponse) response;
                    // isSuccess alone decides failure; the code and message are copied from the
                    // response so that onError receives them.
                    if (!status.isSuccess()) {
                        ExceptionHandle.ServerException exception = new ExceptionHandle.ServerException();
                        exception.code = status.getCode();
                        // A null message falls back to the fixed text "接口请求失败", so the thrown
                        // exception always has a message.
                        exception.message = status.getMsg() != null ? status.getMsg() : "接口请求失败";
                        // Throwing inside map makes RxJava end the stream with onError carrying
                        // this exception, and the response is never emitted.
                        throw exception;
                    }
                }

                //拦截module接口的错误代码
                if (response instanceof ModuleBaseResponse) {
                    ModuleBaseResponse status = (ModuleBaseResponse) response;
                    //如果result不是SUCCESS，则抛异常
                    if (!("SUCCESS").equals(status.getResult())) {
                        ExceptionHandle.ServerException exception = new ExceptionHandle.ServerException();
                        // For module responses, the result string becomes the error code. Any
                        // value other than exactly "SUCCESS" counts as failure, including null and
                        // other casings: "success" throws, with code "success".
                        exception.code = status.getResult();
                        exception.message = status.getResultMsg() != null ? status.getResultMsg() : "接口请求失败";
                        throw exception;
                    }
                }

                // Reached only when every check that applies has passed; an object of both types
                // must pass both checks.
                return response;
            }
        };
    }
}
