/*
 * Starts the Spring Boot application; @MapperScan registers every MyBatis mapper interface in the
 * mapper package as an injectable bean.
 */
package uml.tech.bigdata.autosplit;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Spring Boot 启动类
 *
 */
@SpringBootApplication
@MapperScan("uml.tech.bigdata.autosplit.mapper")
public class Application {
    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
