// Stand-in for the class the data-binding compiler generates into androidx.databinding: DataBindingUtil
// creates it and it hands the app's layouts to com.zenmeren.iproma.DataBinderMapperImpl.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zenmeren.iproma.DataBinderMapperImpl());
    }
}
