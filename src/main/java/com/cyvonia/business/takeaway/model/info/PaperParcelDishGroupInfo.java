package com.cyvonia.business.takeaway.model.info;

import a.a.a_2;
import a.a.b;
import a.a.d;
import a.a.e;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelDishGroupInfo {
    private PaperParcelDishGroupInfo() {}

    static void writeToParcel(@NonNull DishGroupInfo object, @NonNull Parcel dest, int flags) {
        // The dishes list is written first, so every nested DishInfo is fully written before name,
        // sequence and uid. The reader must consume the whole list before it reads name.
        e.a(object.getDishes(), dest, flags, DISH_INFO_LIST_ADAPTER);
        d.x.a(object.getName(), dest, flags);
        dest.writeInt(object.getSequence());
        d.x.a(object.getUid(), dest, flags);
    }

    /**
     * The element adapter must be declared before the list adapter, since it is handed to that
     * constructor during static initialisation.
     */
    static final a.a_2<DishInfo> DISH_INFO_PARCELABLE_ADAPTER = new b<>(null);

    static final a.a_2<List<DishInfo>> DISH_INFO_LIST_ADAPTER = new a_2<>(DISH_INFO_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<DishGroupInfo> CREATOR = new Parcelable.Creator<DishGroupInfo>() {
        @Override
        public DishGroupInfo createFromParcel(Parcel source) {
            List<DishInfo> _dishes = e.a(source, DISH_INFO_LIST_ADAPTER);
            String _name = d.x.a(source);
            int _sequence = source.readInt();
            String _uid = d.x.a(source);
            return new DishGroupInfo(
                _dishes,
                _name,
                _sequence,
                _uid
            );
        }

        @Override
        public DishGroupInfo[] newArray(int size) {
            return new DishGroupInfo[size];
        }
    };
}
