/*
 * Binds each SKU row of a dish edit list to editable name, unit price, box price and stock fields
 * plus an infinite-stock switch. No edit changes the list directly: each one copies the row's
 * current DishSkuInfo with one field replaced and passes the old and new objects to onEditItem.
 * Text watchers are attached only while their field has focus, so the setText calls made while
 * binding send no edits. Negative prices and a realStock of -1 mean no value was entered, while a
 * null realStock means infinite stock.
 */
package com.cyvonia.business.takeaway.container.dishmanage.editsku

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.text.Editable
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.model.info.DishSkuInfo
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.MoneyFormatter
import com.cyvonia.business.uilib.widget.AutoFormatEditText
import com.cyvonia.business.uilib.widget.SimpleTextWatcher

/**
 * mOnEditItem receives the row as it is in data and the edited copy.
 */
class  EditSkuAdapter(data: MutableList<DishSkuInfo>,mOnEditItem: (skuInfo: DishSkuInfo, newSku: DishSkuInfo) -> Unit)
    : MyBaseQuickAdapter<DishSkuInfo, BaseViewHolder>(R.layout.item_dish_edit_sku, data) {

    val onEditItem = mOnEditItem
    /**
     * BaseViewHolder passes nullable holders and items; bindItem returns early on either null.
     */
    override fun convert(helper: BaseViewHolder?, item: DishSkuInfo?) {
        bindItem(helper,item)
    }
    val tag = "EditSkuAdapter"

    /**
     * Listeners are created anew on every bind and capture this holder, so they always read the
     * row at the holder's current adapterPosition.
     */
    protected fun bindItem(holder: BaseViewHolder?, info: DishSkuInfo?){
        if(holder==null||info == null)return

        val etName = holder.getView<EditText>(R.id.etIgesName)
        val etPrice = holder.getView<AutoFormatEditText>(R.id.etIgesPrice)
        val etPackagePrice= holder.getView<AutoFormatEditText>(R.id.etIgesPackagePrice)
        val etStock= holder.getView<AutoFormatEditText>(R.id.etIgesStock)
        val llStock = holder.getView<LinearLayout>(R.id.llIgesStock)
        // Copied into a local val so the smart cast to Int works in the stock text check.
        val realStock: Int? = info.realStock
        // A reused holder still has the listener of the row it showed before; it is cleared so that
        // setChecked below sends no edit for this row.
        holder.setOnCheckedChangeListener(R.id.switchIgesIsStockInfinite, null)
        // A negative price shows as an empty field, for example -1.0 for a price not yet entered.
        // The stock row is shown only when realStock is not null, matching the switch state set
        // here.
        holder.setText(R.id.etIgesName,info.spec)
                .setText(R.id.etIgesPrice,if(info.unitPrice<0) "" else MoneyFormatter.formatWithPattern(info.unitPrice))
                .setText(R.id.etIgesPackagePrice,if(info.boxPrice<0) "" else MoneyFormatter.formatWithPattern(info.boxPrice))
                .setChecked(R.id.switchIgesIsStockInfinite,info.realStock==null)
                .setText(R.id.etIgesStock,if(realStock != null && realStock >=0) realStock.toString() else "")
                .setGone(R.id.llIgesStock,info.realStock!=null)
                .addOnClickListener(R.id.tvIgesDel)
        // Each switch toggle sends exactly one edit with the new stock state.
        holder.setOnCheckedChangeListener(R.id.switchIgesIsStockInfinite, object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked){//无限库存
                    data[holder.adapterPosition].copy(realStock = null).run {
                        onEditItem(data[holder.adapterPosition], this)
                    }
                }else{//库存有限
                    // -1 marks limited stock with no amount yet, which the binding above shows as
                    // an empty stock field.
                    data[holder.adapterPosition].copy(realStock = -1).run {
                        onEditItem(data[holder.adapterPosition], this)
                    }
                    // The field is cleared before focus is requested, so the stock watcher is not
                    // yet attached and the clear sends no second edit; focusing then attaches it
                    // for the user's typing.
                    etStock.setText("")
                    etStock.requestFocus()
                    ToastHelper.showToast("请输入库存数量！")
                }
                llStock.visibility = if (isChecked) View.GONE else View.VISIBLE
            }
        })

        //规格名字
        if(info.uid == null){
            etName.isEnabled=true
            // Attached only while the name field has focus, so binding a recycled row's text does
            // not count as an edit.
            var watcher = object : SimpleTextWatcher(){//根据获取焦点后设置的textWatcher
                override fun afterTextChanged(s: Editable?) {
                    if(s.toString() ==""){
                        ToastHelper.showToast("请输入规格名称！")
                    }
                    // An empty name still produces an edit; the toast only prompts the user.
                    data[holder.adapterPosition].copy(spec = s.toString()).run {
                        onEditItem(data[holder.adapterPosition], this)
                        LogUtils.instance.debug(tag,"etName addTextChangedListener",s,holder.adapterPosition)
                    }
                }
            }
            etName.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
                if(hasFocus){
                    etName.addTextChangedListener(watcher)
                }else{etName.removeTextChangedListener(watcher)}
            })
        }else{
            // Rows that already have a uid keep their name fixed.
            etName.isEnabled=false
        }

        //规格价格
        etPrice.setFormatter(AppConstants.FormatConfig.instance.lineCount, "")
        var priceWatcher = object : SimpleTextWatcher(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val unformattedText = etPrice.unformattedText
                // Blank text and a lone "." both map to -1.00, for which the edit is skipped and a
                // toast shown; "12.5" gives 12.5 and is sent.
                val price:Double = when{
                    unformattedText.isBlank()->-1.00
                    unformattedText=="."->-1.00
                    else-> unformattedText.toDouble()
                }
                if(price !=-1.00){
                    data[holder.adapterPosition].copy(unitPrice = price).run {
                        onEditItem(data[holder.adapterPosition], this)
                        }
                }else{
                    ToastHelper.showToast("请输入有效的数字！")
                }
            }
        }
        // Replacing the focus listener on each bind also drops the previous bind's listener, and
        // with it the way to add that bind's watcher.
        etPrice.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                etPrice.addTextChangedListener(priceWatcher)
            }else{etPrice.removeTextChangedListener(priceWatcher)}
        }

        //包装费
        etPackagePrice.setFormatter(AppConstants.FormatConfig.instance.lineCount, "")
        var packageWatcher = object : SimpleTextWatcher(){//根据获取焦点后设置的textWatcher
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val unformattedText = etPackagePrice.unformattedText
                // Same rule as the unit price: blank or "." gives -1.00 and no edit.
                val boxPrice:Double = when{
                    unformattedText.isBlank()->-1.00
                    unformattedText=="."->-1.00
                    else-> unformattedText.toDouble()
                }
                if(boxPrice !=-1.00){
                    data[holder.adapterPosition].copy(boxPrice = boxPrice).run {
                        onEditItem(data[holder.adapterPosition], this)
                    }
                }else{
                    ToastHelper.showToast("请输入有效的数字！")
                }
            }
        }
        etPackagePrice.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                etPackagePrice.addTextChangedListener(packageWatcher)
            }else{etPackagePrice.removeTextChangedListener(packageWatcher)}
        })

        //库存
        etStock.setFormatter(AppConstants.FormatConfig.instance.stepCount, "")
        val stockWatcher = object : SimpleTextWatcher(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val unformattedText = etStock.unformattedText
                val stock:Double = when{
                    unformattedText.isBlank()->-1.00
                    unformattedText=="."->-1.00
                    else-> unformattedText.toDouble()
                }
                if(stock !=-1.00){
                    // toInt truncates toward zero, so a parsed 7.9 would be stored as 7.
                    data[holder.adapterPosition].copy(realStock = stock.toInt()).run {
                        onEditItem(data[holder.adapterPosition], this)
                    }
                }else{
                    ToastHelper.showToast("请输入库存数量！")
                }
            }
        }
        // The watcher is detached on focus loss, so the later setText calls from this method or
        // from the switch handler do not send stock edits.
        etStock.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                etStock.addTextChangedListener(stockWatcher)
            }else{etStock.removeTextChangedListener(stockWatcher)}
        })

    }
}
