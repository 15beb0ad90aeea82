package com.zenronix.picker;

import com.zenronix.picker.properties.PickerProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;

/**
 * Importing this class scans every bean under com.zenronix.picker and binds the picker.client
 * properties.
 */
@ComponentScan(value = {"com.zenronix.picker"})
@EnableConfigurationProperties(PickerProperties.class)
public class PickClientStarter{
}
