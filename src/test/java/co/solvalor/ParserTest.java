/*
 * Feeds JsonParser incomplete or error responses and checks that it returns defaults instead of
 * failing. An empty user gives company id -1, error bodies give empty pillar and benefit lists,
 * and null FAQ entries are skipped.
 */
package co.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.solvalor.entities.CompanyMain;
import co.solvalor.entities.parser.JsonParser;

import org.json.JSONObject;
import org.junit.Test;

public class ParserTest extends AppTestBase {

    @Test
    public void responsesWithMissingPartsGiveBlanksOrEmptyLists() throws Exception {
        CompanyMain company = JsonParser.parserCompanyMain(app, new JSONObject("{\"data\":{\"user\":{}}}"));
        assertEquals(-1, company.getId());

        assertTrue(JsonParser.parsePillars("{\"error\":\"sin pilares\"}").isEmpty());
        assertTrue(JsonParser.parseBenefits("{\"error\":\"sin beneficios\"}").isEmpty());

        // One null entry and one valid entry give a single question.
        JSONObject faq = new JSONObject("{\"response\":[null,{\"faq\":{\"id\":4,\"question\":\"¿Dónde?\",\"answer\":\"Aquí.\"}}]}");
        assertEquals(1, JsonParser.parserQuestions(faq).size());
        assertEquals("¿Dónde?", JsonParser.parserQuestions(faq).get(0).getQuestion());
    }
}
