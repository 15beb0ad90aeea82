/*
 * Command-line demo host. The first argument names a DemoService method, and each later
 * field=value argument fills a DemoParam. The method is called on the Spring bean, so the sync
 * advice wraps it. The result is printed as JSON, and closing the context lets the publisher
 * finish the syncs already submitted.
 */
package com.example.pickerdemo;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ReflectUtil;

import com.alibaba.fastjson.JSON;
import com.example.pickerdemo.service.DemoParam;
import com.example.pickerdemo.service.DemoService;
import com.zenronix.picker.PickClientStarter;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

/**
 * 示例宿主：java -jar picker-example.jar 方法名 字段=值 ...
 * 经 Spring bean 调用 DemoService 的方法（切点通知随之执行），打印返回值后关闭，关闭时等待同步完成
 */
@SpringBootApplication
@Import(PickClientStarter.class)
public class PickerExampleApplication {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("usage: 方法名 [字段=值 ...]，如 save id=1 name=apple status=1");
            return;
        }
        // Each argument after the method name must contain '='. It is split at the first '=' only,
        // so name=a=b gives name the value a=b.
        Map<String, Object> fields = new HashMap<>(16);
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            fields.put(pair[0], pair[1]);
        }
        // Try-with-resources closes the context after printing. Closing publishes the
        // ContextClosedEvent that shuts down the sync pool.
        try (ConfigurableApplicationContext context = SpringApplication.run(PickerExampleApplication.class)) {
            // Every value here is a String, so the Long id and Integer status depend on BeanUtil's
            // type conversion: id=1 becomes 1L.
            DemoParam param = BeanUtil.toBean(fields, DemoParam.class);
            // The call goes through the bean taken from the context, not a new DemoService,
            // because only that bean carries the pointcut advisor.
            Object result = ReflectUtil.invoke(context.getBean(DemoService.class), args[0], param);
            System.out.println(args[0] + " 返回：" + JSON.toJSONString(result));
        }
    }
}
