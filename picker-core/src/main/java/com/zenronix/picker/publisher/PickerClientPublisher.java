package com.zenronix.picker.publisher;

import com.zenronix.picker.dto.DataPickDTO;

import java.util.Collection;

public interface PickerClientPublisher {

    /**
     * 发布
     * @param dataPickList
     */
    void publish(Collection<? extends DataPickDTO> dataPickList);

    /**
     * 发布
     * @param dataPick
     */
    void publish(DataPickDTO dataPick);

    /**
     * 关闭资源
     */
    default void close(){
        // do nothing
    }
}
