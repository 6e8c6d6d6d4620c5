/*
 * Runs a two-step image flow through other apps: pickOrCaptureImage starts either a gallery pick
 * or a camera capture, and handleActivityResult, called from onActivityResult, turns that result
 * into a crop request and finally reports the cropped file. The object keeps the FileProvider
 * authority and the camera and crop file names between these calls. It mirrors them in private
 * SharedPreferences named after the class and reloads them when the in-memory crop name is empty.
 * The photo and the crop output both live as .jpg files in the external storage root. Results must
 * be routed back through handleActivityResult for each step, including the crop step it starts
 * itself.
 */
package com.cyvonia.business.uilib.imageloader

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import com.cyvonia.business.uilib.util.DateUtils
import com.cyvonia.business.uilib.util.SdkVersion
import java.io.File

/**
 * 图片选择器，提供了相机、相册等接口，可获取保存在手机中的图片URI路径或者拍照时URI
 *
 */
object ImagePicker {
    /**调用Camera时的回调码*/
    private const val REQUEST_CODE_TAKE_PICTURE = 100

    /**从相册选择图片时的回调码*/
    private const val REQUEST_CODE_PICK_IMAGE = 200

    /**图片裁剪完成时的回调码*/
    private const val REQUEST_CODE_CROP_IMAGE = 300

    /**单个ImagePicker实例的名字，也是保存下面几个名字的SharedPreferences的名字*/
    private val instanceName = ImagePicker::class.java.name

    /**图片文件的后缀名*/
    private val imageSuffix: String = ".jpg"

    /**相机中图片的名字*/
    private var cameraFileName: String = ""

    /**裁剪完成后的图片的名字*/
    private var cropFileName: String = ""

    /**FileProvider的authority与AndroidManifest中保持一致*/
    private var mAuthority: String? = null

    /**
     * 调用系统的相机获取图片或从系统相册选择图片。
     * @param fragment ImagePicker所从属的fragment
     * @param isPick 是否从相册选择，false时调用系统相机拍照
     * @param authority FileProvider的authority
     */
    fun pickOrCaptureImage(fragment: Fragment, isPick: Boolean, authority: String? = null) {
        // The authority is kept so that handleActivityResult can build the same FileProvider URIs
        // later. These names start out empty and are also saved to preferences below, so a result
        // delivered to a restarted process still finds them.
        mAuthority = authority
        // A new crop name is taken on every call, for picks as well as captures; the camera name
        // changes only on the capture path and keeps its last value when picking.
        cropFileName = DateUtils.formatNow()
        if (isPick) {
            // 选择相册的调用
            val pickIntent = Intent(Intent.ACTION_PICK, null)
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*")
            // The picked image is not stored here; it arrives later as the data URI of the result
            // Intent.
            fragment.startActivityForResult(pickIntent, REQUEST_CODE_PICK_IMAGE)
        } else {
            // 调用系统相机的情况
            // The suffix keeps the photo apart from the crop file named in the same second.
            cameraFileName = DateUtils.formatNow() + "_camera"
            // handleActivityResult rebuilds this same path from the stored camera name to find the
            // photo.
            val file = File(Environment.getExternalStorageDirectory(),
                    cameraFileName + imageSuffix)
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // From Nougat on, the camera receives a FileProvider content URI with read and write
            // grants; earlier versions get a plain file URI.
            if (SdkVersion.isAndroidNougatOrLater) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(fragment.activity, mAuthority, file))
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(file))
            }
            fragment.startActivityForResult(captureIntent, REQUEST_CODE_TAKE_PICTURE)
        }
        // Saved after the request starts; apply() writes asynchronously, and a null authority
        // comes back as null through the read default.
        fragment.requireContext().getSharedPreferences(instanceName, Context.MODE_PRIVATE).edit()
                .putString("authority", mAuthority)
                .putString("cameraFileName", cameraFileName)
                .putString("cropFileName", cropFileName)
                .apply()
    }

    /**
     * 处理ActivityResult的回调，完成后续的图片裁剪和返回路径，需要在调用方法的Activity或Fragment的OnActivityResult里做的工作。
     */
    fun handleActivityResult(
        fragment: Fragment,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        aspectRatio: Int,
        onCropImageSuccess: (uri: Uri, filePath: String) -> Unit,
        onCropImageError: () -> Unit
    ) {
        // After a restart of the process the names are empty; they come back from preferences.
        if (cropFileName.isEmpty()) {
            // Only cropFileName is tested, since pickOrCaptureImage always assigns it; the
            // authority and camera name are restored with it. The !! holds because both name reads
            // default to an empty string.
            val preferences = fragment.requireContext().getSharedPreferences(instanceName, Context.MODE_PRIVATE)
            mAuthority = preferences.getString("authority", null)
            cameraFileName = preferences.getString("cameraFileName", "")!!
            cropFileName = preferences.getString("cropFileName", "")!!
        }
        // The crop file is resolved for every result, since both the crop request and the final
        // success report point at it.
        val cropFile = File(Environment.getExternalStorageDirectory(),
                cropFileName + imageSuffix)
        // A cancelled result at any step is ignored; any other non-OK code calls onCropImageError
        // whatever the request code, and unknown request codes with OK do nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The captured photo becomes the crop input and the crop file its output, using
                // the same URI kind that pickOrCaptureImage chose for this API level.
                REQUEST_CODE_TAKE_PICTURE -> {
                    val cameraFile = File(Environment.getExternalStorageDirectory(),
                            cameraFileName + imageSuffix)
                    var srcUri: Uri
                    var desUri: Uri
                    if (SdkVersion.isAndroidNougatOrLater) {
                        srcUri =
                                FileProvider.getUriForFile(fragment.activity, mAuthority, cameraFile)
                        desUri = FileProvider.getUriForFile(fragment.activity, mAuthority, cropFile)
                    } else {
                        srcUri = Uri.fromFile(cameraFile)
                        desUri = Uri.fromFile(cropFile)
                    }
                    startCrop(srcUri, desUri, aspectRatio) { intent: Intent ->
                        fragment.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE) }
                }
                REQUEST_CODE_PICK_IMAGE -> {
                    // If the result has no data or no URI, startCrop does nothing and neither
                    // callback runs.
                    val srcUri = data?.data
                    val desUri = Uri.fromFile(cropFile)
                    startCrop(srcUri, desUri, aspectRatio) { intent: Intent ->
                        fragment.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE) }
                }
                // Success reports the crop file as a file URI plus its absolute path, without
                // checking that the file exists.
                REQUEST_CODE_CROP_IMAGE -> onCropImageSuccess(Uri.fromFile(cropFile), cropFile.absolutePath)
                else -> { }
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            onCropImageError()
        }
    }

    /**开始裁剪图片的操作*/
    private fun startCrop(
        src: Uri?,
        /**裁剪后图片存放的文件路径*/
        crop: Uri,
        /**图片裁剪后的长宽比例，0为1:1，1为4:3，2为16:9*/
        aspectRatio: Int,
        /**获得成功裁剪的intent之后的操作*/
        onIntentReady: (Intent) -> Unit
    ) {
        // A null source ends the flow silently, with no crop request and no callback.
        if (src != null) {
            val cropIntent = Intent("com.android.camera.action.CROP")

            //如果为Android7.0或者以上的版本，需要针对图片的访问Intent添加:
            //针对7.0以上的裁剪操作 临时添加一个读和写的权限
            if (SdkVersion.isAndroidNougatOrLater) {
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // The flags reach only the data and clip URIs, so a content output goes in the clip.
                if (crop.scheme == ContentResolver.SCHEME_CONTENT) {
                    cropIntent.clipData = ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, crop)
                }
            }
            cropIntent.setDataAndType(src, "image/*")
            cropIntent.putExtra("crop", "true")
            // outputX is fixed at 1024 and outputY follows the ratio: 1024 × 3 / 4 = 768 for 4:3
            // and 1024 × 9 / 16 = 576 for 16:9.
            cropIntent.putExtra("outputX", 1024)


            // Any aspectRatio other than 0, 1 or 2 adds no aspect or outputY extras, leaving only
            // outputX.
            when (aspectRatio) {
                0 -> {
                    // 长宽比例为1:1
                    cropIntent.putExtra("aspectX", 1)
                    cropIntent.putExtra("aspectY", 1)
                    cropIntent.putExtra("outputY", 1024)
                }
                1 -> {
                    // 长宽比例为4:3
                    cropIntent.putExtra("aspectX", 4)
                    cropIntent.putExtra("aspectY", 3)
                    cropIntent.putExtra("outputY", 768)
                }
                2 -> {
                    // 长宽比例为16:9
                    cropIntent.putExtra("aspectX", 16)
                    cropIntent.putExtra("aspectY", 9)
                    cropIntent.putExtra("outputY", 576)
                }
            }
            cropIntent.putExtra("scale", true)
            // 裁剪结果写入文件，不通过Intent返回图片数据
            cropIntent.putExtra("return-data", false)
            // The output URI goes in this extra in every case, and also in the clip data when it
            // is a content URI on Nougat or later.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, crop)
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            cropIntent.putExtra("scaleUpIfNeeded", true)
            cropIntent.putExtra("noFaceDetection", true)
            // The intent is handed back instead of started here, so the caller's fragment is the
            // one that later receives REQUEST_CODE_CROP_IMAGE.
            onIntentReady(cropIntent)
        }
    }
}
