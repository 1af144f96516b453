package com.melnelor.dasc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the data exchange service; scans com.melnelor so that the framework's helpers are beans too.
 */
@SpringBootApplication(scanBasePackages = "com.melnelor")
public class DascApplication {

	public static void main(String[] args) {
		// Passing args lets command-line options override Spring properties, such as server.port.
		SpringApplication.run(DascApplication.class, args);
	}
}
