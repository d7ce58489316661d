/*
 * Reads configuration from files on each call, with no caching: YAML through Spring's
 * YamlPropertiesFactoryBean, which flattens nested keys into dotted Properties names, and
 * .properties files through Commons Configuration.
 */
package com.privetro.utils;

import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class PropUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(PropUtils.class);

    /**
     * Looks up a dotted key in application.yml under the system base path: nested keys system,
     * jdbc, url answer "system.jdbc.url", and a missing key gives null.
     */
    public static String read(String propName) {

        String fileRelativePath = Constants.SYS_BASE_PATH + "application.yml";

        Properties properties = readYaml(fileRelativePath);

        return properties.getProperty(propName);
    }

    public static String readYaml(String fileRelativePath, String propName) {

        Properties properties = readYaml(fileRelativePath);

        return properties.getProperty(propName);
    }

    public static String readYaml(String fileRelativePath, String propName, String defaultValue) {

        Properties properties = readYaml(fileRelativePath);

        return properties.getProperty(propName, defaultValue);
    }

    public static Properties readYaml(String fileRelativePath) {

        YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();

        // FileSystemResource resolves a relative path against the process working directory.
        yaml.setResources(new Resource[]{new FileSystemResource(fileRelativePath)});

        return yaml.getObject();
    }

    /**
     * 读取指定相对路径中的配置信息
     *
     * @param relativeFilePath
     * @return
     */
    public static Configuration readProps(String relativeFilePath) {

        PropertiesConfiguration configuration = null;

        try {
            configuration = new PropertiesConfiguration( relativeFilePath);
        } catch (ConfigurationException e) {
            LOGGER.error("配置文件读取错误", e);
        }

        // Returns null when the file cannot be loaded, after logging the error.
        return configuration;
    }

}
