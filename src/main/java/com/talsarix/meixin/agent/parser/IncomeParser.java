/*
 * Builds a FundingIncome from one page of income data: the page count, a currency description and
 * a list of dated income amounts. The three keys are handled independently, and each one that is
 * absent or JSON null leaves its part of the result unset.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Currency;
import com.talsarix.meixin.agent.entity.FundingIncome;
import com.talsarix.meixin.agent.entity.Income;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeParser {
    
    public static FundingIncome parseIncome(JSONObject data) throws JSONException {
        FundingIncome fundingIncome = new FundingIncome();
        if (data.has("page_count") && !data.isNull("page_count")) {
            fundingIncome.setPageCount(data.getInt("page_count"));
        }
        if (data.has("currency") && !data.isNull("currency")) {
            JSONObject currencyJO = data.getJSONObject("currency");
            // The currency is copied field by field (id, name, code, rate, sign) and attached
            // whenever the key holds an object, even if that object is empty.
            Currency currency = new Currency();
            if (currencyJO.has("id") && !currencyJO.isNull("id")) {
                currency.setId(currencyJO.getInt("id"));
            }
            if (currencyJO.has("name") && !currencyJO.isNull("name")) {
                currency.setName(currencyJO.getString("name"));
            }
            if (currencyJO.has("code") && !currencyJO.isNull("code")) {
                currency.setCode(currencyJO.getString("code"));
            }
            if (currencyJO.has("rate") && !currencyJO.isNull("rate")) {
                currency.setRate(currencyJO.getDouble("rate"));
            }
            if (currencyJO.has("sign") && !currencyJO.isNull("sign")) {
                currency.setSign(currencyJO.getString("sign"));
            }
            fundingIncome.setCurrency(currency);
        }
        if (data.has("incomes") && !data.isNull("incomes")) {
            Container<Income> incomes = new Container<Income>();
            JSONArray array = data.getJSONArray("incomes");
            // An empty incomes array still sets an empty container, so callers can tell an empty
            // page from a response without the key, which leaves the income list unset.
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    Income income = new Income();
                    JSONObject o1 = array.getJSONObject(i);
                    if (o1.has("date") && !o1.isNull("date")) {
                        income.setDate(o1.getString("date"));
                    }
                    if (o1.has("amount") && !o1.isNull("amount")) {
                        income.setAmount(o1.getDouble("amount"));
                    }
                    // Each element becomes one Income with only date and amount read; any other
                    // keys in the element are ignored.
                    incomes.add(income);
                }
            }
            fundingIncome.setIncomes(incomes);
        }
        
        return fundingIncome;
    }

}
