Feature: API jobs against the ERP stand-in

  Background:
    Given user logs in to the ERP by api as "${erp-user}" with password "${erp-password}"

  Scenario: Cancel a sales order
    Given user cancel sales order "SAL-ORD-0002"
    Then the ERP document "Sales Order" "SAL-ORD-0002" should have "docstatus" = "2"

  Scenario: Get the sales order's invoice, details and quotation
    Given the session holds "OrderId" = "SAL-ORD-0001"
    When user get sales order invoice details
    Then the response value "message.name" should be "SINV-0001"
    When user get sales order details
    Then the response value "message.customer" should be "Automation Customer"
    When user get sales order quotation details
    Then the response value "message.name" should be "SAL-QTN-0001"

  Scenario: Project closure
    Given user close project
      | PROJ-0001 |
    Then the ERP document "Project" "PROJ-0001" should have "status" = "Closed"
    When user open project
      | PROJ-0001 |
    Then the ERP document "Project" "PROJ-0001" should have "status" = "Open"
    When user close and open project
      | PROJ-0001 |
    Then the ERP document "Project" "PROJ-0001" should have "status" = "Open"
    When user update project closure status
      | PROJ-0001 |
      | Approved  |
    Then the ERP document "Project" "PROJ-0001" should have "closure_status" = "Approved"

  Scenario: Get the CAS OTP and a customer's details
    Given user get cas otp for mobile_no "9876500001"
    Then the session value "otp" should match "\d{6}"
    When user get "Automation Customer" customer details by api
    Then the session value "territory" should match "Pune"

  Scenario: Create, assign, deliver, modify and make OOR a sales invoice
    Given user creates sales invoice by api for below data
      | WH-Pune           |
      | ["SAL-ORD-0001"]  |
    Then the last "make_invoices" call should have "sales_orders" containing "SAL-ORD-0001"
    When user assigns sales invoice to DA
      | ["SINV-0001"]              |
      | da.automation@mail.example |
      | {"route": "R1"}            |
    Then the last "assign_invoices" call should have "da" containing "da.automation@mail.example"
    When user assigns DA for outlet verification
      | Pune |
    Then the last "assign_outlet_verification" call should have "user" containing "da.automation@mail.example"
    When user assigns collection task to DA
      | ["SINV-0001"]              |
      | Collection                 |
      | da.automation@mail.example |
    Then the last "assign_invoices" call should have "purpose" containing "Collection"
    When user delivers the credit Sales Invoice by api
      | {"status": "Delivered"} |
      | []                      |
      | SINV-0001               |
    Then the last "create_delivery_checkpoint" call should have "is_kredit_delivery" containing "true"
    When user delivers the non-credit Sales Invoice by api
      | {"status": "Delivered"}                  |
      | [{"mode_of_payment": "Cash", "amount": 600}] |
      | SINV-0001                                |
    Then the last "create_delivery_checkpoint" call should have "payment_data" containing "Cash"
    When user makes Sales Invoice OOR by api
      | {"status": "Out On Road"} |
      | SINV-0001                 |
    Then the last "create_delivery_checkpoint" call should have "checkpoint_data" containing "Out On Road"
    Given the session holds "SALES_ORDER_INVOICE_ID" = "SINV-0001"
    When user modifies the Sales Invoice by api
      | {"name": "SINV-0001", "items": [{"item_code": "ITEM1001", "qty": 3, "rate": 90}, {"item_code": "ITEM1002", "qty": 2, "rate": 75.5}]} |
    Then the last "amend_invoice" call should have "new_invoice" containing "SINV-0001"
    And the session value "Return_Sales_Invoice" should match "SINV-0001-RET"
    And the session value "PARTIAL_SALES_ORDER_INVOICE_ID" should match "SINV-0001-P"
    And the session value "NEW_SALES_ORDER_INVOICE_ID" should match "SINV-0001-1"
    And the session value "GRAND_TOTAL_AMOUNT" should match "421.0"
    And the ERP document "Sales Invoice" "${SALES_ORDER_INVOICE_ID}" should have "shipping_status" = "Out On Road"
    And the ERP document "Sales Invoice" "SINV-0001" should have "status" = "Cancelled"

  Scenario: Catalog, item data and place order
    Given user hit get_catalog api
      | sales.user@company.example |
      | sales                      |
      | Pune                       |
    Then the response value "message.price_master.'Pune Selling'.ITEM1003.Case.r" should be "300.25"
    When user get item data
    Then the session value "item-code" should match "ITEM100[123]"
    Given the session holds "price_list" = "Pune Selling"
    When user get item of price > 200
    Then the session value "item-code" should match "ITEM1003"
    And the session value "rate" should match "300.25"
    And the session value "cf" should match "10"
    When user places order for below data by api
      | BEAT-1                                 |
      | sales.user@company.example             |
      | Automation Customer                    |
      | WH-Pune                                |
      | [{"item_code": "ITEM1003", "qty": 2}]  |
    Then the last "new_place_order" call should have "customer" containing "Automation Customer"

  Scenario: Item of price > N in a catalog with a quoted item code
    Given user hit get_catalog api
      | sales.user@company.example |
      | sales                      |
      | Quote Town                 |
    And the session holds "price_list" = "Quote Selling"
    When user get item of price > 200
    Then the session value "item-code" should match "ITEM1003"
    And the session value "rate" should match "250.0"

  Scenario: Cash reconciliation, remittance and payment entry
    Given user creates cash reconciliation for below data
      | da.automation@mail.example |
      | WH-Pune                    |
      | ["SINV-0001"]              |
    Then the last "submit_reconciliation" call should have "invoices" containing "SINV-0001"
    When user gets remittance payload
    Then the session value "modified" should match "2026-01-05 10:00:00.000000"
    When user creates remittance for below data
      | WH-Pune             |
      | Automation Customer |
    Then the last "runserverobj" call should have "docs" containing "Automation Customer"
    And the last "runserverobj" call should have "server_method" containing "create_remittance"
    When user create payment entry
      | PaymentEntry                          |
      | {"paid_amount": 600, "party": "Automation Customer"} |
    Then the last "sync_data" call should have "data" containing "paid_amount"
