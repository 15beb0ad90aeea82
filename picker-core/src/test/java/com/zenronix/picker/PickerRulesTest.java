/*
 * Unit tests for rules that need neither a database nor Elasticsearch. They cover placeholder
 * quoting and the page clause, the batch update request body, the guard on an empty
 * delete-by-query, and looking up enums by name.
 */
package com.zenronix.picker;

import com.alibaba.fastjson.JSONObject;
import com.zenronix.picker.dto.DataPickDTO;
import com.zenronix.picker.enums.ConstantEnum;
import com.zenronix.picker.enums.DataEventTypeEnum;
import com.zenronix.picker.utils.DynamicSqlUtil;
import com.zenronix.picker.utils.EsToolCompatibleEdition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The rules that the sync jobs rest on, apart from a database or Elasticsearch.
 */
class PickerRulesTest {

    @Test
    void placeholdersAreQuotedAndThePageClauseIsAppended() {
        Map<String, Object> param = new HashMap<>();
        // The value holds a quote and a trailing backslash so the test shows both escapes.
        param.put("name", "O'Brien\\");
        param.put("id", 5);
        DataPickDTO dto = new DataPickDTO("service", "method", param);
        // The last placeholder has no key in the parameters, and the statement ends in a
        // semicolon.
        dto.setDynamicSql("SELECT * FROM t WHERE name = ${name} AND id = ${id} AND code = ${missing};");

        // Expected: the quote and the backslash are both doubled, every value is quoted (even the
        // number 5), and a missing key becomes bare null. The LIMIT clause goes before the
        // trailing semicolon, with PICKER_PAGE_START left for getDataPage to fill.
        assertThat(new DynamicSqlUtil(null).getDynamicSqlPage(dto, 10))
                .isEqualTo("SELECT * FROM t WHERE name = 'O''Brien\\\\' AND id = '5' AND code = null LIMIT PICKER_PAGE_START,10;");
    }

    @Test
    void batchUpdateBodySelectsTheIdsAndSetsEachField() {
        // JSONObject(true) keeps insertion order, so the script assigns status before name.
        JSONObject fields = new JSONObject(true);
        fields.put("status", 2);
        fields.put("name", "x");

        // An Integer and a Long id both come out as strings in the ids query, and each field
        // becomes a params entry read by the painless script.
        assertThat(new EsToolCompatibleEdition(null).toEsBatchUpdateStr(Arrays.asList(101, 102L), fields))
                .isEqualTo("{\"query\":{\"ids\":{\"values\":[\"101\",\"102\"]}},\"script\":{\"source\":"
                        + "\"ctx._source.status=params.status;ctx._source.name=params.name;\",\"lang\":\"painless\","
                        + "\"params\":{\"status\":2,\"name\":\"x\"}}}");
    }

    @Test
    void deleteByQueryWithoutConditionSendsNothing() {
        // a null client would fail if a request were sent
        new EsToolCompatibleEdition(null).deleteDocByQuery("index", new JSONObject());
    }

    @Test
    void typesAreFoundByName() {
        // Lookups succeed only on exact constant names; any other name gives null.
        assertThat(ConstantEnum.DataType.getType("MULTIPLE_SIMPLE")).isEqualTo(ConstantEnum.DataType.MULTIPLE_SIMPLE);
        assertThat(ConstantEnum.DataType.getType("nested")).isNull();
        assertThat(DataEventTypeEnum.getType("DELETE_BY_QUERY")).isEqualTo(DataEventTypeEnum.DELETE_BY_QUERY);
        assertThat(DataEventTypeEnum.getType("INSERT")).isNull();
    }
}
