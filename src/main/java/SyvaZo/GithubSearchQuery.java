/*
 * Turns a parsed SQL query on GitHub tables into a GraphQL request built through the inherited
 * JSON writer and builder. Tables of type Repositories, Issues or Users go through the search API:
 * search terms such as sort and fork filters collect in queryBuilder, which the SearchQueryBuilder
 * from createBuilder also receives. buildSelect emits the collected text as the $query variable.
 * Columns and tables with required arguments become GraphQL variables, and pagination adds
 * first/after variables plus pageInfo fields per depth. getTotalPageSize caps the page size using
 * estimates of point cost and node count.
 */
package SyvaZo;

public class GithubSearchQuery extends PagedQueryTranslator
{
  protected boolean searchRepositories;
  protected boolean searchIssues;
  protected boolean searchUsers;
  private static final String[] SEARCH_TYPES = { "Repositories", "Issues", "Users" }; 

  private final boolean hasSearchType;
  private StringBuilder queryBuilder = new StringBuilder();
  private int orderByCount = 0;

  public GithubSearchQuery(ItemEvent itemEvent) throws ProcessingException
  {
    super(itemEvent);

    // Déterminer le type de recherche selon la table en cours
    this.hasSearchType = StringHelper.arrayContains(SEARCH_TYPES, tableInfo.getTableType(), true);
    this.searchRepositories = StringHelper.equalsIgnoreCase(tableInfo.getTableType(), "Repositories");
    this.searchIssues = StringHelper.equalsIgnoreCase(tableInfo.getTableType(), "Issues");
    this.searchUsers = StringHelper.equalsIgnoreCase(tableInfo.getTableType(), "Users");

    // Rechercher la table de requête correspondante pour obtenir ses informations
    TableReference tableRef = this.statement.getTable().getRootTable();
    // An empty schema or table name on the root table falls back to the configured defaults.
    String schemaName = StringHelper.defaultIfEmpty(tableRef.getSchema(), this.settings.getDefaultSchema());
    String tableName = StringHelper.defaultIfEmpty(tableRef.getName(), this.settings.getDefaultTable());

    this.tableInfo = TableSpecs.getTable(this.settings, tableRef.getCatalog(), schemaName, tableName, true, true);
  }

  @Override
  public void buildSelect() throws ProcessingException
  {
    super.buildSelect();

    // Ajouter les arguments requis de la table à la requête
    applyArguments(this.tableInfo);

    // Recherche par type?
    if (this.hasSearchType)
    {
      // Si la requête porte sur les dépôts, tenir compte du critère IsFork
      if (this.searchRepositories && StringHelper.isNullOrEmpty(TableSpecs.getCriterionValue(this.statement.getWhere(), "IsFork")))
      {
        // A repository search with no IsFork criterion adds fork:true to the search text.
        this.queryBuilder.append(" fork:true");
      }

      // Construire le paramètre de query
      if (this.queryBuilder.length() > 0)
      {
        // The search text is trimmed, so " fork:true" becomes "fork:true". It is declared as a
        // String! variable at the root and bound as the query argument at depth path 1.
        this.jsonWriter.put("/json/variables/query", this.queryBuilder.toString().trim(), JsonValueType.STRING);
        this.jsonBuilder.addArgument("/", "$query", "String!");
        this.jsonBuilder.addArgument(this.depthFullPaths.get(1), "query", "$query");
      }
    }
  }

  @Override
  public boolean handleSelectItem(QueryItem selectItem) throws ProcessingException
  {
    // Voir si le paramètre demande un compte de ligne, selon le type de query
    boolean isCountItem = false;
    
    if (this.hasSearchType && (selectItem instanceof FunctionCall) && StringHelper.equalsIgnoreCase(selectItem.getName(), "Count") && (((FunctionCall)selectItem).getArguments().size() == 1))
    {
      Expression expr = ((FunctionCall)selectItem).getArguments().get(0);
      // A one-argument COUNT counts rows when its argument is *, a numeric constant or a key
      // column of the table. For COUNT(*) on Issues the field search/issueCount is requested and
      // mapped to the item's alias, or its name when it has none.
      isCountItem = (expr instanceof ColumnWildcard) || ((expr instanceof ConstantExpression) && (((ConstantExpression)expr).getValueType() == ValueType.NUMBER)) || ((expr instanceof NamedExpression) && this.tableSchema.isKeyColumn(((NamedExpression)expr).getName()));
      if (isCountItem)
      {
        String countField = "";
        if (this.searchRepositories)
        {
          countField = "repositoryCount";
        }
        else if (this.searchIssues)
        {
          countField = "issueCount";
        }
        else if (this.searchUsers)
        {
          countField = "userCount";
        }
        
        this.jsonBuilder.addField("search/" + countField);
        this.columnAliases.put("search/" + countField, selectItem.hasAlias() ? selectItem.getAlias() : selectItem.getName());
      }
    }
    
    // Le paramètre est-il un count permis par la requête?
    return isCountItem;
  }

  @Override
  protected void addColumn(ColumnInfo info) throws ProcessingException
  {
    String args = info.getProperty("other:requiredArguments");
    if (StringHelper.isNullOrEmpty(args))
    {
      // Only columns with required arguments take the argument path; all others use the base
      // handling.
      super.addColumn(info);
    }
    else
    {
      applyArgumentPath(info, args); 
    }
  }

  private void applyArgumentPath(ColumnInfo info, String args) throws ProcessingException
  {
    // Déterminer la profondeur de l'objet
    int depth = StringHelper.toInt(info.getProperty("other:depth"), this.depthPaths.size());
    // The depth defaults to the number of depth paths, and the relative path defaults to the
    // column name.
    String fullPath = this.depthPaths.get(depth) + "/" + StringHelper.defaultIfEmpty(info.getProperty("other:relativePath"), info.getName());
    
    // Récupérer les segments du chemin de la colonne, et appliquer l'alias de colonne sur le segment spécifique
    String[] pathSegments = StringHelper.split(fullPath, true, "/", true);
    String columnAlias = StringHelper.toIdentifier(info.getName());
    // The segment just past the root path's own segments gets a GraphQL alias; with a two-segment
    // root path, index 3 changes from s to alias:s.
    int aliasIndex = StringHelper.tokenize(this.getRootPath(), true, "/").length + 1;
    String originalName = pathSegments[aliasIndex];
    pathSegments[aliasIndex] = columnAlias + ":" + originalName;
    
    // Appliquer chaque argument demandé
    for (QueryRow arg : ArgumentListParser.parse(args))
    {
      // Each argument is bound on a prefix of the aliased path that grows with the argument's
      // depth. Its variable gets the suffix "_" plus the column alias, so the same argument on
      // different columns does not clash.
      applyArgument(StringHelper.joinRange("/", pathSegments, 0, StringHelper.tokenize(this.getRootPath(), true, "/").length + StringHelper.toInt(arg.getValue("depth"), 0) + 1), "_" + columnAlias, arg);
    }
    
    // Ajouter à la requête
    fullPath = StringHelper.join("/", pathSegments);
    this.jsonBuilder.addField(fullPath);
    // The result alias is keyed by the normalized aliased path, which maps the returned value back
    // to the column name.
    this.getColumnAliases().put(normalizePath(fullPath), info.getName());
  }

  @Override
  public boolean hasOrderByInfo(OrderByItem orderByInfo) throws ProcessingException
  {
    // Traiter le premier paramètre de tri
    boolean handled = false;
    // Only the first ORDER BY item is sent, and only when the base class accepts it; later items
    // return false.
    if ((this.orderByCount == 0) && super.hasOrderByInfo(orderByInfo))
    {
      if (this.hasSearchType)
      {
        // Traitement pour Search
        this.queryBuilder.append("sort:").append(this.tableSchema.getColumn(orderByInfo.getColumnName()).getProperty("other:orderBy")).append("-").append((orderByInfo.getDirection() == SortDirection.Asc) ? "asc" : "desc");
      }
      else
      {
        // Traitement par défaut (requête GraphQL simple)
        ColumnInfo orderByColumn = TableSpecs.findColumn(orderByInfo.getColumnName(), this.tableSchema);
        this.jsonWriter.put("/json/variables/orderBy/field", orderByColumn.getProperty("other:orderBy"), JsonValueType.STRING);
        // Any direction other than Desc is sent as ASC.
        this.jsonWriter.put("/json/variables/orderBy/direction", (orderByInfo.getDirection() == SortDirection.Desc)? "DESC" : "ASC", JsonValueType.STRING);

        // Ajouter l'ordre à la requête
        this.jsonBuilder.addArgument("/", "$orderBy", orderByColumn.getProperty("other:orderByArgumentType"));
        this.jsonBuilder.addArgument(this.depthFullPaths.get(this.depthFullPaths.size()), "orderBy", "$orderBy");
      }
      
      // Traitement à ignorer au prochain passage
      this.orderByCount++;
      handled = true;
    }
    
    // Paramètres traités
    return handled;
  }

  @Override
  protected QueryCollector createBuilder() throws ProcessingException
  {
    // Retourne le bon constructeur de query selon le paramètre Search
    if (this.hasSearchType)
    {
      // Déterminer quel projet doit être utilisé pour pré-remplir les requêtes
      String repositoryName = ProjectLookup.lookup(this.settings, this.tableInfo.getCatalog(), this.tableInfo.getSchema()).getProperty("other:RepositoryName");
      String ownerName = null;
      // An owner login is looked up only when the project names a repository, which limits the
      // search to that repository.
      if (!StringHelper.isNullOrEmpty(repositoryName))
      {
        // Rechercher seulement dans ce projet spécifique
        ownerName = ProjectLookup.getLogin(this.settings);
      }
      
      // Retourner un constructeur de Search
      return new SearchQueryBuilder(this.tableSchema, this.queryBuilder, repositoryName, ownerName);
    }
    else
    {
      // Utiliser le constructeur par défaut
      return new QueryCollector(this.tableSchema);
    }
  }

  @Override
  public int getTotalPageSize()
  {
    // Example: with MaxPointsPerCall at its default of 50, the point estimate divides by 50 * 100
    // = 5000 and the node estimate by 500000. The result never exceeds 100, and for depths other
    // than 3 or 4 both estimates return 100.
    int depth = this.paginationPaths.size(); 
    
    // Retourner le total des pages selon la nature de la requête
    return Math.min(100, Math.min(estimatePointCost(depth, Math.min(5000, this.settings.getInt("MaxPointsPerCall", 50)) * 100), estimateNodeCount(depth, 500000)));
  }

  @Override
  public void addPagination(String path, int depth, String cursor, String depthPath) throws ProcessingException
  {
    // Ajouter la position de pagination, si applicable
    if (!StringHelper.isNullOrEmpty(cursor))
    {
      // Ajouter le curseur à utiliser pour commencer la pagination
      this.jsonWriter.put("/json/variables/after_" + depth, cursor, JsonValueType.STRING);
      this.jsonBuilder.addArgument("/", "$after_" + depth, "String");
      this.jsonBuilder.addArgument(path, "after", "$after_" + depth);
    }
    
    // Configurer la pagination
    this.jsonWriter.put("/json/variables/first_" + depth, this.pageSizesByDepth.get(depth) + "", JsonValueType.NUMBER);
    this.jsonBuilder.addArgument("/", "$first_" + depth, "Int");
    this.jsonBuilder.addArgument(path, "first", "$first_" + depth);

    // Ajouter les informations pour la prochaine page
    this.jsonBuilder.addField(path + "/pageInfo/endCursor"); 
    this.jsonBuilder.addField(path + "/pageInfo/hasNextPage");
    // Page info is keyed by depthPath rather than path, so at depth 1 the results come back as
    // continuePagination_1 and nextPageToken_1.
    this.columnAliases.put(depthPath + "/pageInfo/hasNextPage", "continuePagination_" + depth);
    this.columnAliases.put(depthPath + "/pageInfo/endCursor", "nextPageToken_" + depth);
  }

  // Estimer le coût de la requête selon la profondeur, divisé par la borne donnée et multiplié par 100
  private int estimatePointCost(int depth, int pageLimit)
  {
    ScaledNumber totalCost = null;
    if (depth == 3)
    {
      // Sums 1 plus the cumulative products of the first two page weights, then scales. With
      // weights 10 and 10 and a limit of 5000, (1 + 10 + 100) / 5000 * 100 comes to about 2.
      totalCost = new ScaledNumber(1, 0)
        .add(this.pageSizeWeights.get(0))
        .add(this.pageSizeWeights.get(0).multiply(this.pageSizeWeights.get(1)))
        .divide(new ScaledNumber(pageLimit, 0));
    }
    else if (depth == 4)
    {
      totalCost = new ScaledNumber(1, 0)
        .add(this.pageSizeWeights.get(0))
        .add(this.pageSizeWeights.get(0).multiply(this.pageSizeWeights.get(1)))
        .add(this.pageSizeWeights.get(0).multiply(this.pageSizeWeights.get(1)).multiply(this.pageSizeWeights.get(2)))
        .divide(new ScaledNumber(pageLimit, 0));
    }
    
    // Ajuster et retourner le coût
    int totalPointCost = 100;
    if (totalCost != null)
    {
      totalPointCost = totalCost.toScaledInt(100.0);
    }
    return totalPointCost;
  }
  
  // Estimer le nombre de noeuds demandés selon la profondeur, divisé par la borne donnée et multiplié par 100
  private int estimateNodeCount(int depth, int pageLimit)
  {
    ScaledNumber totalCost = null;
    if (depth == 3)
    {
      // Unlike the point cost this has no leading 1 and uses one more weight, so depth 3 already
      // reads weight 2 and depth 4 reads weight 3.
      totalCost = this.pageSizeWeights.get(0)
        .add(this.pageSizeWeights.get(0).multiply(this.pageSizeWeights.get(1)))
        .add(this.pageSizeWeights.get(0).multiply(this.pageSizeWeights.get(1)).multiply(this.pageSizeWeights.get(2)))
        .divide(new ScaledNumber(pageLimit, 0));
    }
    else if (depth == 4)
    {
      totalCost = this.pageSizeWeights.get(0)
        .add(this.pageSizeWeights.get(0).multiply(this.pageSizeWeights.get(1)))
        .add(this.pageSizeWeights.get(0).multiply(this.pageSizeWeights.get(1)).multiply(this.pageSizeWeights.get(2)))
        .add(this.pageSizeWeights.get(0).multiply(this.pageSizeWeights.get(1)).multiply(this.pageSizeWeights.get(2)).multiply(this.pageSizeWeights.get(3)))
        .divide(new ScaledNumber(pageLimit, 0));
    }
    
    // Ajuster et retourner le coût
    int totalPointCost = 100;
    if (totalCost != null)
    {
      totalPointCost = totalCost.toScaledInt(100.0);
    }
    return totalPointCost;
  }
  
  private void applyArguments(ColumnSource info) throws ProcessingException
  {
    // Récupérer les arguments
    String args = info.getProperty("other:requiredArguments");
    if (StringHelper.isNullOrEmpty(args))
    {
      return;
    }

    // Pour chaque argument, ajouter selon la définition serveur
    for (QueryRow arg : ArgumentListParser.parse(args))
    {
      // Table-level arguments pass a null path, so applyArgument binds them at the path for the
      // argument's depth.
      applyArgument(null, "", arg);
    }
  }

  private void applyArgument(String fullPath, String variableSuffix, QueryRow argRow) throws ProcessingException
  {
    // Récupérer les informations de l'argument
    String argumentName = argRow.getValue("name");
    String argumentValue = argRow.getValue("value");
    // The JSON value type comes from the argument's declared type, with STRING as the fallback.
    int argumentValueType = TableSpecs.toJsonType(ColumnTypes.fromName(argRow.getValue("type")), JsonValueType.STRING);
    String argumentType = argRow.getValue("ArgumentType");
    // Without a depth the argument is bound at the key equal to the number of full depth paths.
    int depth = StringHelper.toInt(argRow.getValue("depth"), this.depthFullPaths.size());
    
    // Ajouter s'il est bien défini
    if (!StringHelper.isNullOrEmpty(argumentName) && !StringHelper.isNullOrEmpty(argumentValue) && !StringHelper.isNullOrEmpty(argumentType))
    {
      // Ajouter à la variable
      addVariable(StringHelper.defaultIfEmpty(fullPath, this.depthFullPaths.get(depth)), argumentName + variableSuffix, argumentValueType, argumentName, argumentType, argumentValue);
    }
  }
}
