@web
Feature: Web jobs in Chrome against the ERP stand-in's pages

  Scenario: Log in to the desk and search a dashboard
    Given user logged in to "${desk-url}" with valid credentials
      | ${erp-user}     |
      | ${erp-password} |
    Then user reload with-run page and verifies "${desk-user}" text value should be "Automation User"
    When user search for "Buying" dashboard
    Then user reload with-run page and verifies "${page-title}" text value should be "Buying Dashboard"

  Scenario: Search a purchase order and verify its status and workflow state
    Given user logged in to "${desk-url}" with valid credentials
      | ${erp-user}     |
      | ${erp-password} |
    When user search for "Purchase Order" docType
    And user search for purchase order "PUR-ORD-0001"
    Then user reload page and verify "PO" status value should be "To Receive and Bill"
    And user reload page and verify "PO" workflowState should be "Pending Manager Approval"
    When user close warning popup
    Then the page element "${warning-popup}" should not be displayed

  Scenario: Apply a workflow action and a list filter
    Given user logged in to "${desk-url}" with valid credentials
      | ${erp-user}     |
      | ${erp-password} |
    When user search for "Purchase Order" docType
    And user apply filter to search "Supplier"
      | Supplier | Other Supplier |
    And user reload with-run page
    Then user reload with-run page and verifies "${list-rows}" text value should be "PUR-ORD-0002 Draft"
    When user search for purchase order "PUR-ORD-0002"
    And user select "Submit For Approval" action from dropdown list
    Then user reload page and verify "PO" workflowState should be "Pending Manager Approval"
    And user logs in to the ERP by api as "${erp-user}" with password "${erp-password}"
    And the ERP document "Purchase Order" "PUR-ORD-0002" should have "workflow_state" = "Pending Manager Approval"

  Scenario: Sales app OTP login
    Given user login to the sales app by valid mobile number "9876500002"
    Then user reload with-run page and verifies "${app-user}" text value should be "9876500002"

  Scenario: Delivery app OTP login
    Given user login to the delivery app by valid mobile number "9876500003"
    Then the page element "${new-version-popup}" should not be displayed
    And user reload with-run page and verifies "${app-user}" text value should be "9876500003"
