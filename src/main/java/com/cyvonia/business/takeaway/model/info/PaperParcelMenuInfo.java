package com.cyvonia.business.takeaway.model.info;

import a.a.a_2;
import a.a.b;
import a.a.d;
import a.a.e;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Writes and reads MenuInfo field by field. A Parcel carries no field names, so createFromParcel
 * must read values in exactly the order writeToParcel writes them.
 */
final class PaperParcelMenuInfo {

    static final a.a_2<DishGroupInfo> DISH_GROUP_INFO_PARCELABLE_ADAPTER = new b<>(null);
    static final a.a_2<List<DishGroupInfo>> DISH_GROUP_INFO_LIST_ADAPTER = new a_2<>(DISH_GROUP_INFO_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<MenuInfo> CREATOR = new Parcelable.Creator<MenuInfo>() {
        @Override
        public MenuInfo createFromParcel(Parcel in) {
            return new MenuInfo(
                    d.x.a(in),
                    d.x.a(in),
                    e.a(in, DISH_GROUP_INFO_LIST_ADAPTER)
            );
        }

        @Override
        public MenuInfo[] newArray(int size) {
            return new MenuInfo[size];
        }
    };

    private PaperParcelMenuInfo() {
    }

    /**
     * The order is uid, name, then dish groups. Changing it here means changing the reads in
     * createFromParcel too.
     */
    static void writeToParcel(@NonNull MenuInfo value, @NonNull Parcel dest, int flags) {
        d.x.a(value.getUid(), dest, flags);
        d.x.a(value.getName(), dest, flags);
        e.a(value.getDishGroups(), dest, flags, DISH_GROUP_INFO_LIST_ADAPTER);
    }
}
