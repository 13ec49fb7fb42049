/*
 * Declares the Retrofit endpoints the app uses to exchange photos, landmarks, comments, ad events,
 * user profile, rewards, feedback reports and datalogs with the backend. Retrofit builds the
 * implementation from the annotations: each method's annotation gives the HTTP verb and relative
 * path, and its parameters become path segments, query strings, form fields, multipart parts or a
 * serialized body. Many endpoints appear twice: once returning a reactive type (an RxJava 1
 * Observable or Completable, or an RxJava 2 Single or Completable), and once under a name ending
 * in _c that returns a Call the caller executes or enqueues itself. The reactive return types only
 * work if the Retrofit instance has matching call adapters registered.
 */
package me.veldabex.boatpilot.sync.retro;

import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import me.veldabex.boatpilot.common_service.location_analysis.Settings;
import me.veldabex.boatpilot.core.domain.entity.AdEvent;
import me.veldabex.boatpilot.core.domain.entity.Comment;
import me.veldabex.boatpilot.core.domain.entity.Gender;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.userdata.FaqEntry;
import me.veldabex.boatpilot.userdata.Prize;
import me.veldabex.boatpilot.userdata.Reward;
import me.veldabex.boatpilot.userdata.Transaction;
import me.veldabex.boatpilot.userdata.UserProfile;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface BoatpilotAPI {

    /**
     * Multipart photo upload: the three RequestBody parts carry id, landmark_id and is_deleted as
     * text fields with 8-bit transfer encoding. The unnamed MultipartBody.Part carries the file
     * itself, and its part name and filename are set when the caller builds it.
     */
    @Multipart
    @Headers(value = "Accept: */*")
    @POST("post_photo/")
    Observable<Photo> putPhoto(@Part(value = "id", encoding = "8-bit") RequestBody id,
                               @Part(value = "landmark_id", encoding = "8-bit") RequestBody landmarkId,
                               @Part(value = "is_deleted", encoding = "8-bit") RequestBody deleted,
                               @Part MultipartBody.Part body);

    /**
     * The revision fills the path segment and the region becomes a query string, so revision 42
     * with region r requests photos/changes/42/?region=r; Retrofit omits the region parameter when
     * it is null.
     */
    @GET("photos/changes/{revision}/")
    Observable<List<Photo>> getPhotos(@Path("revision") int revision, @Query("region") String region);

    @GET("landmarks/changes/{revision}/")
    Observable<List<Landmark>> getLandmarks(@Path("revision") int revision, @Query("region") String region);

    /**
     * The landmark is serialized as the body by the configured converter, while the id argument,
     * not a field of the body, selects the URL.
     */
    @PUT("rest/landmarks/{id}/")
    Observable<Landmark> putLandmark(@Body Landmark landmark, @Path("id") String id);

    @GET("comments/changes/{revsion}/")
    Observable<List<Comment>> getComments(@Path("revsion") int revision);

    @PUT("rest/comments/{id}/")
    Observable<Comment> putComment(@Body Comment comment, @Path("id") String id);

    /**
     * Returns an RxJava 1 Completable, which lets AdSyncThread block on it with await(); it
     * signals only success or failure and carries no parsed body.
     */
    @POST("ad/events/")
    rx.Completable postAdEvents(@Body List<AdEvent> events);

    /**
     * Methods ending in 2 return an RxJava 2 Single, which emits the one parsed response or an
     * error.
     */
    @GET("rest/transactions/me")
    Single<List<Transaction>> transactions2();

    @GET("rest/prizes/")
    Single<List<Prize>> prizes2();

    @GET("rest/rewards/")
    Single<List<Reward>> reward2();

    @GET("rest/user_profile/me/")
    Single<UserProfile> userProfile2();

    /**
     * Form-encoded PUT where each argument becomes a field and null arguments are left out. The
     * Gender value is written through Retrofit's string conversion, which is toString unless a
     * converter supplies one.
     */
    @PUT("rest/user_profile/{id}/")
    @FormUrlEncoded
    Call<UserProfile> updateUserProfile2(@Path("id") String id,
                                         @Field("username") String name,
                                         @Field("email") String email,
                                         @Field("country") String country,
                                         @Field("phone") String phone,
                                         @Field("birth_date") String birthDate,
                                         @Field("gender") Gender gender);

    @GET("rest/faq/")
    Single<List<FaqEntry>> faq();

    /**
     * Sends the prize id as the form field prize; the Completable reports only success or failure.
     */
    @POST("rest/transactions/create_user_transaction/")
    @FormUrlEncoded
    Completable createUserTransaction(@Field("prize") String prizeId);

    @POST("rest/fcm_token/me/")
    @FormUrlEncoded
    Completable sendFcmToken(@Field("fcm_token") String firebaseToken);

    @GET("rest/action_promoter/settings/")
    Call<Settings> getActionPromoterSettings();

    /**
     * Paged fetch: updated_at__gt filters by update time, and page_size with offset select the
     * slice, so page_size 100 with offset 200 starts at the 201st report. The raw ResponseBody is
     * returned for the caller to parse and close.
     */
    @GET("rest/area_reports/")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<ResponseBody> getAreaReports(@Query("updated_at__gt") String updatedAfter,
                                           @Query("page_size") int pageSize,
                                           @Query("offset") int offset);

    /**
     * The JsonObject is serialized as the request body and the response comes back unparsed as a
     * ResponseBody.
     */
    @POST("rest/feedback/landmark_report/")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<ResponseBody> postLandmarkReport(
            @Body JsonObject landmark);

    @POST("rest/feedback/polyreport/")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<ResponseBody> postPolyReport(
            @Body JsonObject polyReport);

    /**
     * Same request as putPhoto, but returns a Call for synchronous execute() or enqueue().
     */
    @Multipart
    @Headers(value = "Accept: */*")
    @POST("post_photo/")
    Call<Photo> putPhoto_c(@Part(value = "id", encoding = "8-bit") RequestBody id,
                               @Part(value = "landmark_id", encoding = "8-bit") RequestBody landmark_id,
                               @Part(value = "is_deleted", encoding = "8-bit") RequestBody is_deleted,
                               @Part MultipartBody.Part body);

    /**
     * Same endpoint as putPhoto, but a text part named test takes the place of the file part.
     */
    @Multipart
    @Headers(value = "Accept: */*")
    @POST("post_photo/")
    Observable<Photo> putTestPhoto(@Part(value = "id", encoding = "8-bit") RequestBody id,
                                   @Part(value = "landmark_id", encoding = "8-bit") RequestBody landmark_id,
                                   @Part(value = "is_deleted", encoding = "8-bit") RequestBody is_deleted,
                                   @Part(value = "test", encoding = "8-bit") RequestBody test);

    @Multipart
    @Headers(value = "Accept: */*")
    @POST("post_photo/")
    Call<Photo> putTestPhoto_c(@Part(value = "id", encoding = "8-bit") RequestBody id,
                               @Part(value = "landmark_id", encoding = "8-bit") RequestBody landmark_id,
                               @Part(value = "is_deleted", encoding = "8-bit") RequestBody is_deleted,
                               @Part(value = "test", encoding = "8-bit") RequestBody test);

    /**
     * These Call variants mirror the reactive endpoints above with identical paths and parameters.
     */
    @GET("comments/changes/{revsion}/")
    Call<List<Comment>> getComments_c(@Path("revsion") int revision);

    @PUT("rest/comments/{id}/")
    Call<Comment> putComment_c(@Body Comment comment, @Path("id") String id);

    @GET("landmarks/changes/{revision}/")
    Call<List<Landmark>> getLandmarks_c(@Path("revision") int revision, @Query("region") String region);

    @PUT("rest/landmarks/{id}/")
    Call<Landmark> putLandmark_c(@Body Landmark landmark, @Path("id") String id);

    /**
     * Multipart PUT whose only part is the photo file.
     */
    @Multipart
    @Headers(value = "Accept: */*")
    @PUT("rest/user_profile/photo/")
    Call<ResponseBody> updateUserPhoto_c(@Part MultipartBody.Part body);

    @Multipart
    @Headers(value = "Accept: */*")
    @PUT("rest/user_profile/photo/")
    Observable<ResponseBody> updateUserPhoto(@Part MultipartBody.Part body);

    @GET("rest/faq/")
    Call<List<FaqEntry>> faq_c();

    @GET("rest/transactions/me")
    Call<List<Transaction>> transactions2_c();

    @GET("rest/prizes/")
    Call<List<Prize>> prizes2_c();

    @GET("rest/rewards/")
    Call<List<Reward>> reward2_c();

    @GET("rest/user_profile/me/")
    Call<UserProfile> userProfile2_c();

    @GET("photos/changes/{revision}/")
    Call<List<Photo>> getPhotos_c(@Path("revision") int revision, @Query("region") String region);

    //Datalog
    @POST("datalogs/{serial}/")
    Call<String> postDatalog(@Path("serial") String serial, @Body okhttp3.RequestBody body);
}
