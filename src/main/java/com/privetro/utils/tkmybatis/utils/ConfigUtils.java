/*
 * Builds a table-name to sequence-name map from config/sequence.yml under the system base path.
 * The resource lines must form a JSON array of objects with tableName and seqName keys. Any other
 * content is logged as an error and ToolUtils.shutdown is called.
 */
package com.privetro.utils.tkmybatis.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.privetro.utils.Constants;
import com.privetro.utils.R;
import com.privetro.utils.ToolUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置工具 <br/>
 * 功能： <br/>
 * 读取表与序列的对应关系
 */
public class ConfigUtils {
	
	private static final String FILE_PATH = "config/sequence.yml";
	private static final String TABLE_NAME = "tableName";
	private static final String SEQ_NAME = "seqName";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigUtils.class);

	public static Map<String, String> tableSeqData() {
		Map<String, String> result = Maps.newHashMapWithExpectedSize(50);
		
		String wholePath = Constants.SYS_BASE_PATH + FILE_PATH;
		
		// 读取资源文件
		List<String> strList = ToolUtils.readResource2List(wholePath);
		String jsonStr = "";
		for(String str : strList) {
			// Lines are joined with no separator, so the JSON must not rely on line breaks between
			// tokens.
			jsonStr += str;
		}
		
		R isJsonType = ToolUtils.isJsonType(jsonStr);
		
		if(isJsonType.isSuccess()) {// json类型
			List<Map<String, String>> configList = JSON.parseObject(jsonStr, List.class);
			for(Map<String, String> map : configList) {
				String tableName = MapUtils.getString(map, TABLE_NAME);
				String seqName = MapUtils.getString(map, SEQ_NAME);
				// A repeated tableName keeps the last seqName, and a missing key puts null into
				// the map.
				result.put(tableName, seqName);
			}
		}else {
			LOGGER.error("配置问建类型有误: {}", isJsonType.getErrorMsg());
			ToolUtils.shutdown();
		}
		
		return result;
	}
	
}
