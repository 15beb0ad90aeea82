/*
 * Intercepts a pointcut method, lets it run first, then collects the non-null fields of its
 * arguments and of its return value into one name-to-value map. It sends that map, tagged with the
 * declaring class name and the method name, to PickerClient.execute. A sync-flag field on the
 * return value equal to the no-sync constant skips the send. After a send, the target's return
 * value is returned unchanged, and a failed result is only logged.
 */
package com.zenronix.picker.advice;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.ReflectUtil;

import com.alibaba.fastjson.JSON;
import com.zenronix.picker.PickerClient;
import com.zenronix.picker.constant.PickerConstants;
import com.zenronix.picker.dto.DataPickDTO;
import com.zenronix.picker.enums.ResultCodeEnum;
import com.zenronix.picker.result.PickerResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 拦截被数据元切点的方法
 */
public class SyncDataByPointCutAdvice implements MethodInterceptor {

    private static final Logger log = LoggerFactory.getLogger(SyncDataByPointCutAdvice.class);

    private PickerClient pickerClient;

    public SyncDataByPointCutAdvice(PickerClient pickerClient) {
        this.pickerClient = pickerClient;
    }

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Map<String, Object> fieldValueMap = new HashMap<>(16);
        // The target method runs before any field collection, so an exception it throws propagates
        // and nothing is synced.
        Object rspObj = methodInvocation.proceed();
        //解析入参的字段
        dealInArgument(methodInvocation.getArguments(), fieldValueMap);
        if (log.isDebugEnabled()) {
            log.debug("入参加入map：{}", JSON.toJSONString(fieldValueMap));
        }
        //如果同步标识不为空且指定不同步，则直接返回
        Object syncFlag = ReflectUtil.getFieldValue(rspObj, PickerConstants.SYNC_FLAG);
        // Both checks must hold to skip. An absent or empty flag, or any value other than
        // SYNC_FLAG_NO, falls through to a sync.
        if (ObjectUtil.isNotEmpty(syncFlag) && PickerConstants.SYNC_FLAG_NO.equals(syncFlag)) {
            log.info("同步标识指定本次不进行数据同步操作。");
            return rspObj;
        }
        //解析结果中的字段
        dealObject(rspObj, fieldValueMap);
        //执行同步
        DataPickDTO pickDTO = DataPickDTO.builder()
                .serviceCode(methodInvocation.getMethod().getDeclaringClass().getName())
                .methodCode(methodInvocation.getMethod().getName())
                .conditionParam(fieldValueMap)
                .build();
        // The map holds argument fields first, then result fields, so a same-named result field
        // overwrites the argument value: argument id=1 and result id=7 send id=7.
        PickerResult result = pickerClient.execute(pickDTO);
        // A non-success code is only logged; the caller still receives rspObj.
        if (!ResultCodeEnum.SUCCESS.getCode().equals(result.getCode())) {
            log.error("同步数据失败：{}", result.getMessage());
        }
        return rspObj;
    }


    /**
     * 处理入参
     */
    private void dealInArgument(Object[] arguments, Map<String, Object> map) throws Throwable {
        // A null argument array adds nothing; each element, null or not, is flattened into the
        // same map.
        if (null != arguments) {
            for (Object e : arguments) {
                dealObject(e, map);
            }
        }
    }


    /**
     * 处理对象，将非空字段值放入map
     */
    private void dealObject(Object dealObject, Map<String, Object> fieldValueMap) throws Throwable {
        if (null == dealObject) {
            return;
        }
        // Only one level is read, so a nested object is stored whole under its field name, and
        // static fields are included. Subclass fields come before superclass fields, so on a name
        // clash a non-null superclass value is put last and wins.
        List<Field> fields = getAllField(dealObject.getClass());
        for (Field f : fields) {
            // 私有对象获取；平台类型（如 String、Long）的字段不可访问，直接跳过
            if (!f.trySetAccessible()) {
                continue;
            }
            String fieldName = f.getName();
            // Null values are never put, so a null field never clears a value put earlier from
            // another argument.
            if (null != f.get(dealObject)) {
                Object fieldValue = f.get(dealObject);
                fieldValueMap.put(fieldName, fieldValue);
            }
        }
    }

    /**
     * 获得对象及其父类的所有字段
     */
    private static List<Field> getAllField(Class clz) {
        List<Field> fields = new ArrayList<>();
        // The walk goes up to and including Object, which declares no fields and adds nothing.
        while (clz != null) {
            // 添加当前类声明的字段
            fields.addAll(Arrays.asList(clz.getDeclaredFields()));
            clz = clz.getSuperclass();
        }
        return fields;
    }
}
