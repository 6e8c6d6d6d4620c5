/*
 * Models one dish parsed by Gson, made Parcelable through the generated PaperParcelDishInfo
 * helper, with optional property and SKU lists. isOffShelf derives availability from status, and
 * getModifiedDisplayPrice turns the display price string into text pieces of different sizes
 * through SpanUtils.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.SpanUtils
import paperparcel.PaperParcel

@PaperParcel
data class DishInfo(
    @SerializedName("category") val category: String?,
    @SerializedName("created_at") val createAt: String?,
    @SerializedName("description") val description: String,
    @SerializedName("display_price") val displayPrice: String?,
    @SerializedName("dish_group_uid") val dishGroupUid: String?,
    @SerializedName("image") val image: String?,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: Double,
    @SerializedName("properties") val propertyList: List<DishPropertyInfo>?,
    @SerializedName("scenarios") val scenarios: List<String>?,
    @SerializedName("skus") val skuList: List<DishSkuInfo>?,
    @SerializedName("status") val status: String,
    @SerializedName("uid") val uid: String,
    @SerializedName("unit") val unit: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = PaperParcelDishInfo.CREATOR
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelDishInfo.writeToParcel(this, dest, flags)
    }

    /**
     * Any status other than the IN_STOCK value counts as off shelf, including an unknown status.
     */
    val isOffShelf: Boolean get() = status != Constants.Dish.Status.IN_STOCK.value

    // Splits the price into its first character, the amount and an optional "起" suffix, each with its own text size.
    fun getModifiedDisplayPrice(): CharSequence? {
        // Only a null price is handled here; an empty string would make substring(0, 1) throw.
        if (displayPrice == null) {
            return null
        }
        val strList = ArrayList<String>()
        val sizeList = ArrayList<Int>()

        // The first character gets font_14, for example the "¥" of "¥12.5起".
        strList.add(displayPrice.substring(0, 1))
        sizeList.add(ResourceUtils.getDimenPixelSize(R.dimen.font_14))

        // The last character is split off as the suffix whenever 起 occurs anywhere in the string:
        // "¥12.5起" yields "¥", "12.5" and "起" at font_14, font_18 and font_12.
        if (displayPrice.contains("起")) {
            strList.add(displayPrice.substring(1, displayPrice.length - 1))
            strList.add(displayPrice.substring(displayPrice.length - 1, displayPrice.length))
            sizeList.add(ResourceUtils.getDimenPixelSize(R.dimen.font_18))
            sizeList.add(ResourceUtils.getDimenPixelSize(R.dimen.font_12))
        } else {
            // Without the suffix, "¥12" yields just "¥" and "12".
            strList.add(displayPrice.substring(1, displayPrice.length))
            sizeList.add(ResourceUtils.getDimenPixelSize(R.dimen.font_18))
        }

        // strList and sizeList are filled in step, so each text piece is paired with the size at
        // the same index.
        return SpanUtils.buildSpannedText(strList.toTypedArray(), sizeList.toIntArray(), null)
    }
}
