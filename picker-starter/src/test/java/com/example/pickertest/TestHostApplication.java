package com.example.pickertest;

import com.zenronix.picker.PickClientStarter;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * The host application of the tests: it imports the starter as a host does.
 */
@SpringBootApplication
@Import(PickClientStarter.class)
public class TestHostApplication {
}
