/*
 * Declares the app's HTTP endpoints as Retrofit methods. Each method returns an RxJava Observable,
 * and together they cover app start-up, accounts and login, books, home and article feeds, file
 * download, messages and payment. Form-encoded methods send their arguments as body fields, while
 * init sends query parameters and uploadImg sends one multipart part. Most responses are typed as
 * a BaseEntity that wraps a data bean; logout, addAdvice and sendCode use a raw BaseEntity with no
 * data type. Calls go through the instance from Api.getDefaultService.
 */
package com.belrerix.ebook.network;

import com.belrerix.ebook.bean.AlpayBean;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.BookInfoBean;
import com.belrerix.ebook.bean.BookListBean;
import com.belrerix.ebook.bean.BuyBookBean;
import com.belrerix.ebook.bean.InitBean;
import com.belrerix.ebook.bean.LoginBean;
import com.belrerix.ebook.bean.MainBean;
import com.belrerix.ebook.bean.MessageBean;
import com.belrerix.ebook.bean.UploadImgBean;
import com.belrerix.ebook.bean.WxpayBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path segment the base URL has. No request is sent until an Observable is subscribed,
 * and each subscription sends a new request through the client built in RxRetrofit, with its
 * header interceptor.
 */
public interface ApiService {

    //初始化接口信息
    @GET("/api/appInit")
    Observable<BaseEntity<InitBean>> init(@Query("version") String version,
                                          @Query("lng") String lng,
                                          @Query("lat") String lat);

    //退出登录
    @POST("/api/userLogout")
    Observable<BaseEntity> logout();

    //上传图片
    @Multipart
    @POST("/api/common/upload")
    Observable<BaseEntity<UploadImgBean>> uploadImg(@Part MultipartBody.Part file);

    //提交用户反馈
    @FormUrlEncoded
    @POST("/api/userFeedback")
    Observable<BaseEntity> addAdvice(@Field("content") String content,
                                     @Field("imgs") String imgs);

    //获取用户信息
    @POST("/api/userInfo")
    Observable<BaseEntity<LoginBean>> getUserInfo();

    /**
     * 图书 **********************************************************
     */
    //获取图书列表
    @FormUrlEncoded
    @POST("/api/v1/bookList")
    Observable<BaseEntity<List<BookListBean>>> getBookList(@Field("page") int page,
                                                           @Field("pagesize") int pageSize,
                                                           @Field("sortby") String sortby,
                                                           @Field("sort") String sort);

    //购买图书
    @FormUrlEncoded
    @POST("/api/v1/bookBuy")
    Observable<BaseEntity<BuyBookBean>> buyBook(@Field("tid") int tid);

    //获取图书信息
    @FormUrlEncoded
    @POST("/api/v1/bookInfo")
    Observable<BaseEntity<BookInfoBean>> getBookInfo(@Field("tid") int tid);

    // 获取首页数据
    @POST("/api/mainIndex")
    Observable<BaseEntity<MainBean>> mainInfo();

    // 热点资讯
    @FormUrlEncoded
    @POST("/api/v1/hotList")
    Observable<BaseEntity<List<MainBean.HotAchivesBean>>> getHotArticle(@Field("page") int page,
                                                                        @Field("pagesize") int pagesize);

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);

    /**
     * 充值 **********************************************************
     */
    //获取充值列表
    @FormUrlEncoded
    @POST("/api/v1/amountList")
    Observable<BaseEntity<MessageBean>> getMessage(@Field("page") int page,
                                                   @Field("pagesize") int pageSize);

    //发送短信验证码
    @FormUrlEncoded
    @POST("/api/sendCode")
    Observable<BaseEntity> sendCode(@Field("mobile") String mobile,
                                    @Field("event") String event);

    //登录
    @FormUrlEncoded
    @POST("/api/userLogin")
    Observable<BaseEntity<LoginBean>> login(@Field("account") String account,
                                            @Field("password") String password);

    //快速登录
    @FormUrlEncoded
    @POST("/api/loginByCode")
    Observable<BaseEntity<LoginBean>> loginByCode(@Field("mobile") String mobile,
                                                  @Field("captcha") String captcha);

    //注册
    @FormUrlEncoded
    @POST("/api/userRegister")
    Observable<BaseEntity<LoginBean>> register(@Field("username") String username,
                                               @Field("password") String password,
                                               @Field("mobile") String mobile,
                                               @Field("captcha") String code);

    //重置密码
    @FormUrlEncoded
    @POST("/api/userResetpwd")
    Observable<BaseEntity<LoginBean>> resetPassword(@Field("mobile") String mobile,
                                                    @Field("newpassword") String password,
                                                    @Field("captcha") String code);

    //修改个人信息
    @FormUrlEncoded
    @POST("/api/userProfile")
    Observable<BaseEntity<LoginBean>> updateUserInfo(@Field("avatar") String avatar,
                                                     @Field("nickname") String nickname,
                                                     @Field("gender") int gender);

    //充值支付
    @FormUrlEncoded
    @POST("/api/v1/doPay")
    Observable<BaseEntity<WxpayBean>> wxPay(@Field("pay_type") String pay_type,
                                            @Field("amount") int amount);

    /**
     * Posts to the same doPay endpoint as wxPay with the same two fields; only the declared data
     * type differs, AlpayBean instead of WxpayBean, so the pay_type argument has to match the
     * method used. amount is sent as an int form field.
     */
    @FormUrlEncoded
    @POST("/api/v1/doPay")
    Observable<BaseEntity<AlpayBean>> alPay(@Field("pay_type") String pay_type,
                                            @Field("amount") int amount);
}
