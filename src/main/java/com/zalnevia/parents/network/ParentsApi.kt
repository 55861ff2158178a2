/*
 * Declares the Retrofit endpoints of the service, grouped under section comments: common data and
 * upload, login and account settings, notices, points, messages, tasks, and attendance and scores.
 * Every method is a POST that returns an unstarted Call<Response<X>>, the shape KromiseCall takes,
 * so no request goes out until the call is enqueued or executed. Methods with @Field or @FieldMap
 * send a form-encoded body. Paths start with a slash, so Retrofit resolves them from the host root
 * of the base URL and drops any path the base URL has.
 */
package com.zalnevia.parents.network

import com.zalnevia.parents.model.Attendance
import com.zalnevia.parents.model.Exam
import com.zalnevia.parents.model.HomeData
import com.zalnevia.parents.model.IntegralDetail
import com.zalnevia.parents.model.Live
import com.zalnevia.parents.model.MessageDetail
import com.zalnevia.parents.model.MessageList
import com.zalnevia.parents.model.Messager
import com.zalnevia.parents.model.Notice
import com.zalnevia.parents.model.NoticeList
import com.zalnevia.parents.model.Portrait
import com.zalnevia.parents.model.Response
import com.zalnevia.parents.model.SScore
import com.zalnevia.parents.model.STask
import com.zalnevia.parents.model.StudentAttendance
import com.zalnevia.parents.model.StudentExams
import com.zalnevia.parents.model.StudentsScore
import com.zalnevia.parents.model.SystemClock
import com.zalnevia.parents.model.Task
import com.zalnevia.parents.model.TaskList
import com.zalnevia.parents.model.UploadFile
import com.zalnevia.parents.model.User
import com.zalnevia.parents.model.Version
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * A Kotlin caller that omits a defaulted argument, such as ascription, still sends that field,
 * filled with the default value.
 */
interface ParentsApi {

    //公共部分
    @FormUrlEncoded
    @POST("/pisc/json/common/parents")
    fun getHomeData(@Field("studentId") studentId: String): Call<Response<HomeData>>
    @FormUrlEncoded
    @POST("/pisc/json/common/getLiveUrl")
    fun getLiveUrl(@Field("userId") userId: String, @Field("ascription") ascription: String = "parents"): Call<Response<Live>>
    /**
     * bucket is form-encoded through toString, so the default sends bucket=true; the Any data type
     * means callers use only the envelope's outcome.
     */
    @FormUrlEncoded
    @POST("/pisc/json/upload/deleteFile")
    fun deleteFile(@Field("key") key: String, @Field("bucket") bucket: Boolean = true): Call<Response<Any>>
    @POST("/pisc/json/common/token")
    fun checkToken(): Call<Response<SystemClock>>
    @FormUrlEncoded
    @POST("/pisc/json/common/upgrade")
    fun upgrade(@Field("version") version: String, @Field("ascription") ascription: String = "parents"): Call<Response<Version>>
    @FormUrlEncoded
    @POST("/pisc/json/common/feedback")
    fun feedback(@FieldMap params: HashMap<String, String>): Call<Response<Any>>
    //上传文件
    @Multipart
    @POST("/pisc/json/upload/upload")
    fun upload(@Part("type") type: RequestBody,
               @Part("mine") mime: RequestBody,
               @Part("bucket") bucket: Boolean,
               @Part file: MultipartBody.Part): Call<Response<UploadFile>>

    //登录注销部分
    @FormUrlEncoded
    @POST("/pisc/json/user/switchChildren")
    fun switchChildren(@Field("studentId") studentId: String): Call<Response<User>>
    /**
     * Both tel and captcha are required, and ascription is sent as "parents" unless overridden.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/login")
    fun login(@Field("tel") tel: String,
              @Field("captcha") captcha: String,
              @Field("ascription") ascription: String = "parents"): Call<Response<User>>
    @POST("/pisc/json/user/logout")
    fun logout(): Call<Response<Any>>
    /**
     * Sends only the portrait field and gets Portrait data back on success.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/update")
    fun update(@Field("portrait") portrait: String): Call<Response<Portrait>>
    /**
     * All three fields are required strings, and none has a default.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/bundle")
    fun bindAccount(@Field("bundleType") bundleType: String,
                    @Field("type") type: String,
                    @Field("account") account: String): Call<Response<Any>>
    /**
     * Sends mobile and tel as two separate fields alongside the captcha.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/changeMobile")
    fun changeMobile(@Field("mobile") mobile: String,
                     @Field("tel") tel: String,
                     @Field("captcha") captcha: String): Call<Response<Any>>
    /**
     * checkMobile and set post to the same path and differ only in the fields they send, so the
     * server can tell them apart only by which fields arrive.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/set")
    fun checkMobile(@Field("tel") tel: String, @Field("captcha") captcha: String): Call<Response<Any>>
    /**
     * Every field defaults to "yes": set() with no arguments sends all three as yes, and passing
     * only one argument still sends the other two as yes.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/set")
    fun set(@Field("attendance") attendance: String = "yes", @Field("task") task: String = "yes", @Field("message") message: String = "yes"): Call<Response<Any>>
    /**
     * Sends tel together with a caller-chosen type string.
     */
    @FormUrlEncoded
    @POST("/pisc/json/common/captcha")
    fun getCode(@Field("tel") tel: String, @Field("type") type: String): Call<Response<Any>>


    //通知部分
    @FormUrlEncoded
    @POST("/pisc/json/notice/summary")
    fun noticeSummary(@Field("ascription") ascription: String, @Field("studentId") studentId: String): Call<Response<List<Notice>>>
    /**
     * noticeSummary returns a bare List<Notice>, while noticeList wraps its results in NoticeList
     * and takes its filters as a map.
     */
    @FormUrlEncoded
    @POST("/pisc/json/notice/notices")
    fun noticeList(@FieldMap params: HashMap<String, String>): Call<Response<NoticeList>>
    /**
     * Looks up a single notice by its noticeId field.
     */
    @FormUrlEncoded
    @POST("/pisc/json/notice/detail")
    fun noticeDetail(@Field("noticeId") noticeId: String): Call<Response<Notice>>


    //积分部分
    @POST("/pisc/json/integral/sign")
    fun sign(): Call<Response<Any>>
    /**
     * Filters come from the caller's map, like the other list calls in this interface.
     */
    @FormUrlEncoded
    @POST("/pisc/json/integral/list")
    fun integralDetail(@FieldMap params: HashMap<String, String>): Call<Response<IntegralDetail>>


    //消息部分
    @FormUrlEncoded
    @POST("/pisc/json/message/mobjects")
    fun messagerTo(@Field("studentId") studentId: String): Call<Response<Messager>>
    /**
     * Takes its query as a field map and returns MessageList data.
     */
    @FormUrlEncoded
    @POST("/pisc/json/message/messages")
    fun messageList(@FieldMap params: HashMap<String, String>): Call<Response<MessageList>>
    /**
     * Unlike the other detail calls, messageDetail takes a field map rather than a single id
     * field.
     */
    @FormUrlEncoded
    @POST("/pisc/json/message/message")
    fun messageDetail(@FieldMap params: HashMap<String, String>): Call<Response<MessageDetail>>
    /**
     * Sends msgId and content; the reply itself returns no typed data.
     */
    @FormUrlEncoded
    @POST("/pisc/json/message/reply")
    fun replyMessage(@Field("msgId") msgId: String, @Field("content") content: String): Call<Response<Any>>
    /**
     * The whole message to publish is described by the map's entries.
     */
    @FormUrlEncoded
    @POST("/pisc/json/message/release")
    fun publishMessage(@FieldMap params: HashMap<String, String>): Call<Response<Any>>



    //任务部分
    @FormUrlEncoded
    @POST("/pisc/json/task/tasks")
    fun taskList(@FieldMap params: HashMap<String, String>): Call<Response<TaskList>>
    /**
     * Returns Task data for the given taskId.
     */
    @FormUrlEncoded
    @POST("/pisc/json/task/detail")
    fun taskDetail(@Field("taskId") taskId: String): Call<Response<Task>>
    /**
     * Sends the same taskId field as taskDetail, but to a different path and with an STask result.
     */
    @FormUrlEncoded
    @POST("/pisc/json/task/sdetail")
    fun taskDetailForStudent(@Field("taskId") taskId: String): Call<Response<STask>>
    /**
     * Sends taskId and content; the Any data type means only success or failure matters to the
     * caller.
     */
    @FormUrlEncoded
    @POST("/pisc/json/task/submit")
    fun submit(@Field("taskId") taskId: String, @Field("content") content: String): Call<Response<Any>>


    //考勤成绩部分
    @FormUrlEncoded
    @POST("/pisc/json/attendance/students")
    fun studentAttendance(@FieldMap params: HashMap<String, String>): Call<Response<StudentAttendance>>
    /**
     * Looks up one attendance record by attendanceId.
     */
    @FormUrlEncoded
    @POST("/pisc/json/attendance/detail")
    fun attendanceDetail(@Field("attendanceId") attendanceId: String): Call<Response<Attendance>>
    /**
     * Exam lists are filtered by whatever entries the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("/pisc/json/score/exams")
    fun exams(@FieldMap params: HashMap<String, String>): Call<Response<StudentExams>>
    /**
     * examDetail also sends ascription, defaulting to "parents", while scoreDetail sends only
     * examId and studentId.
     */
    @FormUrlEncoded
    @POST("/pisc/json/score/exam")
    fun examDetail(@Field("examId") examId: String,
                   @Field("studentId") studentId: String, @Field("ascription") ascription: String = "parents"): Call<Response<Exam>>
    /**
     * Takes a field map like exams, but posts to a different path and returns StudentsScore data.
     */
    @FormUrlEncoded
    @POST("/pisc/json/score/sscores")
    fun studentsScore(@FieldMap params: HashMap<String, String>): Call<Response<StudentsScore>>
    /**
     * Sends the same examId and studentId pair as examDetail, without ascription, and returns
     * SScore data.
     */
    @FormUrlEncoded
    @POST("/pisc/json/score/sdetail")
    fun scoreDetail(@Field("examId") examId: String,
                    @Field("studentId") studentId: String): Call<Response<SScore>>
}
