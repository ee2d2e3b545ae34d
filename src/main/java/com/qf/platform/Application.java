/*
 * Starts the Spring Boot application. Its mapper scan covers only com.qf.platform and wires every
 * mapper it finds to the bean named sqlSessionFactory.
 */
package com.qf.platform;

import com.qf.platform.annotation.QfBatisRepository;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Interfaces marked QfBatisRepository become MyBatis mappers.
 */
@SpringBootApplication
@MapperScan(basePackages = "com.qf.platform", annotationClass = QfBatisRepository.class, sqlSessionFactoryRef = "sqlSessionFactory")
public class Application {

	/**
	 * Command-line arguments go straight to Spring Boot, so they can override any property.
	 */
	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
